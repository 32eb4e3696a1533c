/*
 * Binds the ExitDialougeV2 No and Yes buttons. Each view is looked up by id, cast to Button into
 * the dialog's btnNo or btnYes field, and given a click listener that calls onButton1Clicked or
 * onButton2Clicked. unbind clears those fields and listeners, and a second call throws.
 */
package raldevel.onlineshopping.all.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import raldevel.onlineshopping.all.R;

public class ExitDialougeV2_ViewBinding implements Unbinder {
    private ExitDialougeV2 target;

    private View viewExitNo;

    private View viewExitYes;

    public ExitDialougeV2_ViewBinding(final ExitDialougeV2 target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the inflated layout, and castView
        // throws when the view found is not a Button; both messages name the field and the method.
        view = Utils.findRequiredView(source, R.id.exit_no, "field 'btnNo' and method 'onButton1Clicked'");
        target.btnNo = Utils.castView(view, R.id.exit_no, "field 'btnNo'", Button.class);
        viewExitNo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onButton1Clicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.exit_yes, "field 'btnYes' and method 'onButton2Clicked'");
        target.btnYes = Utils.castView(view, R.id.exit_yes, "field 'btnYes'", Button.class);
        viewExitYes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onButton2Clicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is copied to a local so the dialog's button fields can still be cleared after
        // this.target is nulled, which marks the binding as used.
        ExitDialougeV2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnNo = null;
        target.btnYes = null;

        viewExitNo.setOnClickListener(null);
        viewExitNo = null;
        viewExitYes.setOnClickListener(null);
        viewExitYes = null;
    }
}

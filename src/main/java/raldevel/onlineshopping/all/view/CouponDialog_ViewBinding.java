/*
 * Wires two clickable views of an inflated CouponDialog layout to its methods: tapping coupon_text
 * calls copyToClipboard and tapping redeem calls redeem. unbind detaches both listeners and may
 * run only once.
 */
package raldevel.onlineshopping.all.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import raldevel.onlineshopping.all.R;

public class CouponDialog_ViewBinding implements Unbinder {
    private CouponDialog target;

    private View viewCouponText;

    private View viewRedeem;

    public CouponDialog_ViewBinding(CouponDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when coupon_text is absent, naming the bound method in its
        // message; the debouncing listener drops repeat taps that come in before the first has
        // been handled.
        view = Utils.findRequiredView(source, R.id.coupon_text, "method 'copyToClipboard'");
        viewCouponText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.copyToClipboard();
            }
        });
        view = Utils.findRequiredView(source, R.id.redeem, "method 'redeem'");
        viewRedeem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redeem();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The click handlers call the constructor parameter, not this field, so nulling it alone
        // would not stop calls; removing the listeners below does.
        target = null;

        viewCouponText.setOnClickListener(null);
        viewCouponText = null;
        viewRedeem.setOnClickListener(null);
        viewRedeem = null;
    }
}

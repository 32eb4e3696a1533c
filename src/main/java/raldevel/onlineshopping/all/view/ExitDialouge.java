/*
 * Shows a full-width, untitled exit confirmation dialog with a No and a Yes button and a Facebook
 * native ad preloaded under the HOME_NATIVE_EXIT slot. newInstance stores one callback per button.
 * onCreateView binds the views, onViewCreated places the ad, and onStart sizes the window once the
 * dialog is shown. Either button first dismisses the dialog and hides the keyboard, then runs its
 * callback if there is one.
 */
package raldevel.onlineshopping.all.view;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.NativeAdLayout;

import raldevel.onlineshopping.all.R;

import util.AppConstants;
import util.FbAdUtils;

public class ExitDialouge extends DialogFragment {

    private static final double DIALOG_WINDOW_WIDTH = 1.0;

    @BindView(R.id.exit_no)
    Button btnNo;
    @BindView(R.id.exit_yes)
    Button btnYes;

    private ButtonDialogAction buttonDialogAction1;
    private ButtonDialogAction buttonDialogAction2;

    public interface ButtonDialogAction {
        void onButtonClicked();
    }

    /**
     * Callbacks are kept only in fields, not in the fragment arguments, so an instance the system
     * recreates has none and its buttons just close the dialog.
     */
    public static ExitDialouge newInstance(ButtonDialogAction action1, ButtonDialogAction action2) {
        ExitDialouge dialog = new ExitDialouge();
        dialog.buttonDialogAction1 = action1;
        dialog.buttonDialogAction2 = action2;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before any content is set on the window, so this runs
        // before the layout is inflated and attached.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(getContentView(), container, false);
        ButterKnife.bind(this, root);
        // Taps outside the window no longer dismiss it; cancelable is left unchanged, so the back
        // key still can.
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        NativeAdLayout nativeAdLayout = rootView.findViewById(R.id.native_ad_container);
        FbAdUtils.displayLoadedNativeAd(getContext(), nativeAdLayout, AppConstants.AD_POS.HOME_NATIVE_EXIT);
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the layout set here afterwards applies to the visible
        // window.
        setDialogWindowWidth(DIALOG_WINDOW_WIDTH);
    }

    private void setDialogWindowWidth(double dialogWindowWidthPercent) {
        Window window = getDialog().getWindow();
        Point size = new Point();

        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // For example, a display 1080 pixels wide gives 1080 × 1.0 = 1080, so the window spans
            // the width while its height wraps the content.
            double width = size.x * dialogWindowWidthPercent;
            window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @OnClick(R.id.exit_no)
    public void onButton1Clicked() {
        closeDialog();
        if (buttonDialogAction1 != null) {
            buttonDialogAction1.onButtonClicked();
        }
    }

    @OnClick(R.id.exit_yes)
    public void onButton2Clicked() {
        closeDialog();
        if (buttonDialogAction2 != null) {
            buttonDialogAction2.onButtonClicked();
        }
    }

    public void closeDialog() {
        // The isShowing check makes a second call, such as one from a quick second tap, do
        // nothing.
        if (getDialog().isShowing()) {
            closeKeyboard();
            getDialog().dismiss();
        }
    }

    protected void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    private int getContentView() {
        return R.layout.exit_dialouge;
    }
}

/*
 * Shows the same full-width, untitled exit dialog with No and Yes buttons, and fills its
 * banner_view container with an AATKit banner placement while the fragment is resumed. onResume
 * registers an ad listener with MainApplication under the EXIT key, attaches the placement view
 * and starts auto-reload. onPause stops the reload, detaches the view and removes the listener.
 * The listener shows or hides the container as the exit placement reports an ad or no ad, and
 * either button dismisses the dialog before running its callback, if set.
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
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.ad.VASTAdData;

import raldevel.onlineshopping.all.MainApplication;
import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.listeners.AATKitEventListener;

import util.AppConstants;
import util.CommonUtil;

public class ExitDialougeV2 extends DialogFragment {

    private static final double DIALOG_WINDOW_WIDTH = 1.0;

    @BindView(R.id.exit_no)
    Button btnNo;
    @BindView(R.id.exit_yes)
    Button btnYes;

    private ButtonDialogAction buttonDialogAction1;
    private ButtonDialogAction buttonDialogAction2;
    /**
     * Assigned in onResume and read by onPause and the listener callbacks, so those rely on
     * onResume having run first.
     */
    MainApplication mainApplication;


    public interface ButtonDialogAction {
        void onButtonClicked();
    }

    /**
     * Actions live only in fields, so a recreated instance has none until setActions is called;
     * the button handlers skip a null action.
     */
    public static ExitDialougeV2 newInstance(ButtonDialogAction action1, ButtonDialogAction action2) {
        ExitDialougeV2 dialog = new ExitDialougeV2();
        dialog.buttonDialogAction1 = action1;
        dialog.buttonDialogAction2 = action2;

        return dialog;
    }

    /** Gives the actions again to a dialog the system recreated (e.g. on rotation): they are not kept. */
    public void setActions(ButtonDialogAction action1, ButtonDialogAction action2) {
        buttonDialogAction1 = action1;
        buttonDialogAction2 = action2;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(getContentView(), container, false);
        ButterKnife.bind(this, root);
        // Outside taps no longer close the dialog; cancelable is untouched, so back still can.
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }



    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so the full-width layout sticks; a
        // 1080-pixel-wide display gives a 1080-pixel window whose height wraps the content.
        setDialogWindowWidth(DIALOG_WINDOW_WIDTH);
    }

    private void setDialogWindowWidth(double dialogWindowWidthPercent) {
        Window window = getDialog().getWindow();
        Point size = new Point();

        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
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
        // Once the dialog is no longer showing, further calls do nothing.
        if (getDialog().isShowing()) {
            closeKeyboard();
            getDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainApplication = (MainApplication) getActivity().getApplication();
        // The listener is registered before the placement starts reloading, so it is in place when
        // load results come back.
        mainApplication.setListener(getAATKitEventListener(), AppConstants.ADD_APP_TR_LISTENER_KEYS.EXIT);
        addExitBanner();
    }

    private void addExitBanner() {
        int placementId = mainApplication.getExitBannerPlacementId();
        addPlacementView(placementId);
        // Auto-reload starts on every resume and stops on every pause, so the banner only reloads
        // while the dialog is in the foreground.
        AATKit.startPlacementAutoReload(placementId);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeExitBanner();
        mainApplication.removeListener(AppConstants.ADD_APP_TR_LISTENER_KEYS.EXIT);
    }

    private void removeExitBanner() {
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        int placementId = mainApplication.getExitBannerPlacementId();
        AATKit.stopPlacementAutoReload(placementId);
        removePlacementView(placementId);
    }

    private void addPlacementView(int placementId) {
        // The container gets the body colour as its background, and the ad view is added at its
        // bottom centre, sized to its own content.
        FrameLayout layout = getView().findViewById(R.id.banner_view);
        layout.setBackgroundColor(getResources().getColor(R.color.color_body));
        View view = AATKit.getPlacementView(placementId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // addView throws if the view still has a parent, which is why onPause detaches it through
        // removePlacementView before the next resume adds it again.
        layout.addView(view, params);
    }

    private void removePlacementView(int placementId) {
        View placementView = AATKit.getPlacementView(placementId);
        // The view is detached only when it has a parent, so a view never added, or already
        // removed, is left alone.
        if (placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
    }

    protected void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    private AATKitEventListener getAATKitEventListener() {
        return new AATKitEventListener() {
            @Override
            public void onNoAd(int placementId) {
                // Only the exit banner placement is handled. For it, the container is collapsed
                // with GONE so no space is left for a missing ad, unless the activity is gone.
                if (placementId == mainApplication.getExitBannerPlacementId()) {
                    CommonUtil.makeShortDebugToast(getActivity(), "Ad not loaded for exit banner");
                    if (!isActivityRunning()) {
                        return;
                    }
                    getView().findViewById(R.id.banner_view).setVisibility(View.GONE);
                }
            }

            @Override
            public void onHaveAd(int placementId) {
                // Unlike onNoAd, this debug toast fires for every placement id, before the
                // exit-banner check.
                CommonUtil.makeShortDebugToast(getContext(), "Ad loaded for placement " + placementId);
                if (placementId == mainApplication.getExitBannerPlacementId()) {
                    if (!isActivityRunning()) {
                        return;
                    }
                    // Makes the container visible again after an earlier onNoAd hid it.
                    getView().findViewById(R.id.banner_view).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHaveVASTAd(int placementId, VASTAdData vastAdData) {

            }

            @Override
            public void onUserEarnedIncentive(int placementId) {

            }

            @Override
            public void onResumeAfterAd(int placementId) {

            }
        };
    }

    /**
     * True only when the fragment is attached to an activity that is neither finishing nor
     * destroyed; both ad callbacks check it before touching the view.
     */
    private boolean isActivityRunning() {
        return getActivity() != null
                && !requireActivity().isFinishing()
                && !getActivity().isDestroyed();
    }

    private int getContentView() {
        return R.layout.exit_dialouge_v2;
    }

}

/*
 * Dialog fragment for one coupon. It shows the code, copies it to the clipboard with a toast when
 * the code text is tapped, and opens the webview activity on the coupon's link when redeem is
 * tapped. Both values live in the fragment arguments set by newInstance, so they survive the
 * dialog being recreated.
 */
package raldevel.onlineshopping.all.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.webview;

import util.CommonUtil;

public class CouponDialog extends DialogFragment {

    /**
     * Create instances here rather than with the constructor. Every method below reads "code" and
     * "url" through requireArguments, which throws IllegalStateException when no arguments were
     * set.
     */
    public static CouponDialog newInstance(String code, String url) {
        CouponDialog dialog = new CouponDialog();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.coupon_dialog, container, false);
        // Wires the @OnClick methods to coupon_text and redeem inside root; without this call,
        // taps on them do nothing.
        ButterKnife.bind(this, root);
        ((TextView) root.findViewById(R.id.coupon_text)).setText(requireArguments().getString("code"));
        return root;
    }

    @OnClick(R.id.coupon_text)
    public void copyToClipboard() {
        CommonUtil.copyTextToClipboard(getActivity(), requireArguments().getString("code"));
        Toast.makeText(getActivity(), R.string.coupon_copied, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.redeem)
    public void redeem() {
        Intent intent = new Intent(getActivity(), webview.class);
        intent.putExtra("link", requireArguments().getString("url"));
        startActivity(intent);
    }
}

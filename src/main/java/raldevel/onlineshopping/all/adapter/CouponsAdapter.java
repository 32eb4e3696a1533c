/*
 * Lists coupons as cards, each with a label, an offer, a formatted expiry date, an expandable
 * terms section shown in a WebView, and a button that opens a CouponDialog with the code and URL.
 * Only one card is expanded at a time. mExpandedPosition records the chosen card and
 * previousExpandedPosition the last card bound as expanded. A tap on the terms row updates the
 * chosen position and asks for both cards to be rebound, so the old card collapses and the new one
 * opens.
 */
package raldevel.onlineshopping.all.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.network.objects.CouponData;
import raldevel.onlineshopping.all.view.CouponDialog;

import java.util.List;

import util.CommonUtil;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponsViewHolder> {
    private Context context;
    private List<CouponData> coupons;
    private FragmentManager fragmentManager;

    /**
     * -1 means no card is expanded.
     */
    private Integer mExpandedPosition = -1;
    private Integer previousExpandedPosition = -1;


    public CouponsAdapter(Context context, FragmentManager fragmentManager, List<CouponData> coupons) {
        this.context = context;
        this.coupons = coupons;
        this.fragmentManager = fragmentManager;
    }

    public class CouponsViewHolder extends RecyclerView.ViewHolder {

        private TextView labelText;
        private TextView offerText;
        private TextView expiresText;
        private LinearLayout viewTnc;
        private WebView tncWeb;
        private TextView showCoupon;

        public CouponsViewHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.label_text);
            offerText = itemView.findViewById(R.id.offer_text);
            expiresText = itemView.findViewById(R.id.expires_text);
            viewTnc = itemView.findViewById(R.id.view_tnc);
            tncWeb = itemView.findViewById(R.id.tncWeb);
            showCoupon = itemView.findViewById(R.id.show_coupon);
        }
    }


    @NonNull
    @Override
    public CouponsAdapter.CouponsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.coupon_layout, viewGroup, false);

        return new CouponsAdapter.CouponsViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponsAdapter.CouponsViewHolder couponsViewHolder, int i) {

        CouponData couponData = coupons.get(i);
        couponsViewHolder.labelText.setText(couponData.label);
        couponsViewHolder.offerText.setText(couponData.offer);
        couponsViewHolder.expiresText.setText(CommonUtil.getDateString(couponData.expire_date));

        // Expansion is decided at bind time from mExpandedPosition, so a card changes state only
        // when it is rebound.
        final boolean isExpanded = i == mExpandedPosition;
        couponsViewHolder.tncWeb.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        couponsViewHolder.viewTnc.setActivated(isExpanded);

        String content = null;

        // The string "0" means "no text": the description is preferred, steps are the fallback,
        // and if both are "0" the terms row is hidden.
        if (!couponData.description.equals("0")) {
            content = couponData.description;
        } else if (!couponData.steps.equals("0")) {
            content = couponData.steps;
        }

        if (content != null) {
            couponsViewHolder.viewTnc.setVisibility(View.VISIBLE);
            setTncDetails(couponsViewHolder, i, isExpanded, content);
        } else {
            couponsViewHolder.viewTnc.setVisibility(View.GONE);
        }

        // The dialog is shown through the fragment manager passed in, with an empty tag.
        couponsViewHolder.showCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponDialog.newInstance(couponData.coupon_code, couponData.url)
                        .show(fragmentManager, "");
            }
        });
    }


    /**
     * Renders the terms HTML and wires the toggle. A card bound as expanded becomes
     * previousExpandedPosition, so the next tap elsewhere can collapse it.
     */
    private void setTncDetails(@NonNull CouponsAdapter.CouponsViewHolder couponsViewHolder, int pos,
                               boolean isExpanded, String content) {

        if (isExpanded)
            previousExpandedPosition = pos;

        // A null base URL renders the string directly as HTML with UTF-8 encoding.
        couponsViewHolder.tncWeb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        couponsViewHolder.viewTnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: card 2 is open, so previousExpandedPosition is 2. Tapping card 5 sets
                // mExpandedPosition to 5 and rebinds 2 (now collapsed) and 5 (now expanded, and
                // previous becomes 5). Tapping card 5 again sets -1 and collapses it.
                mExpandedPosition = isExpanded ? -1 : pos;
                notifyItemChanged(previousExpandedPosition);
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor.
        return coupons.size();
    }
}

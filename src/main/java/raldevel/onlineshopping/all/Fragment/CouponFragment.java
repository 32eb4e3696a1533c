/*
 * Shows a vertical list of coupons fetched over Retrofit for one of three categories, chosen by
 * tapping one of three selector TextViews with indices 0, 1 and 2. Each tap records the previous
 * and new index, repaints the selectors, and requests coupons for the new category. Responses are
 * dropped if the fragment is detached or if the user has since picked another index. A successful
 * response replaces the contents of the list that the adapter already holds.
 */
package raldevel.onlineshopping.all.Fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.adapter.CouponsAdapter;
import raldevel.onlineshopping.all.network.CouponService;
import raldevel.onlineshopping.all.network.RetrofitClientInstance;
import raldevel.onlineshopping.all.network.objects.CouponData;
import raldevel.onlineshopping.all.network.objects.CouponFilter;
import raldevel.onlineshopping.all.network.objects.InrCouponResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppConstants;
import util.CommonUtil;
import util.RecyclerViewMargin;

public class CouponFragment extends Fragment {

    private TextView rechargeSelector, travelSelector, fashionSelector;
    RecyclerView couponRv;
    CouponsAdapter couponsAdapter;

    /**
     * Passed on to CouponsAdapter. It is set only through getInstance.
     */
    FragmentManager fragmentManager;

    public static CouponFragment getInstance(FragmentManager fragmentManager) {
        CouponFragment couponFragment = new CouponFragment();
        couponFragment.fragmentManager = fragmentManager;
        return couponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * currentSelector starts at 0, so the first fetch is for the recharge selector. An oldSelector
     * of -1 means no earlier selection, and in that case updateTextViewState skips resetting an
     * old view.
     */
    int currentSelector = 0, oldSelector = -1;
    /**
     * The same list object is shared with the adapter, so renderCoupons must change it in place
     * rather than replace it.
     */
    List<CouponData> couponData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_ = inflater.inflate(R.layout.fragment_coupon, container, false);
        rechargeSelector = v_.findViewById(R.id.recharge_selector);
        // Every selector click stores the outgoing index before setting the new one. For example,
        // tapping travel from recharge leaves old 0 and current 1.
        rechargeSelector.setOnClickListener(v -> {
            oldSelector = currentSelector;
            currentSelector = 0;
            updateCoupons();
        });
        travelSelector = v_.findViewById(R.id.travel_selector);
        travelSelector.setOnClickListener(v -> {
            oldSelector = currentSelector;
            currentSelector = 1;
            updateCoupons();
        });
        fashionSelector = v_.findViewById(R.id.fashion_selector);
        fashionSelector.setOnClickListener(v -> {
            oldSelector = currentSelector;
            currentSelector = 2;
            updateCoupons();
        });
        couponRv = v_.findViewById(R.id.coupon_rv);
        couponsAdapter = new CouponsAdapter(getActivity(), fragmentManager, couponData);
        couponRv.setAdapter(couponsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        couponRv.setLayoutManager(layoutManager);
        couponRv.addItemDecoration(new RecyclerViewMargin(CommonUtil.dpToPixel(getActivity(), 20), 1, true));
        // Initial load for index 0 with old -1, which highlights recharge only.
        updateCoupons();
        return v_;
    }

    /**
     * Restyles the selectors first, then starts the network request for the current index.
     */
    private void updateCoupons() {
        TextView currentSelectorView = getSelector(currentSelector), oldSelectorView = getSelector(oldSelector);
        updateTextViewState(currentSelectorView, oldSelectorView);
        updateCouponData();
    }

    private void updateCouponData() {
        // Captures the index at request time so the callback can spot a stale reply. For example,
        // tap travel and then fashion: the travel reply carries 1 while currentSelector is 2, so
        // it is ignored.
        int selector = currentSelector;
        // The category sent to the service is looked up from CouponFilter by the current index.
        retrofit2.Call<InrCouponResponse> call = RetrofitClientInstance.getRetrofitInstance().create(CouponService.class).getCoupons(AppConstants.INR_DEALS_CONSTANTS.TOKEN, AppConstants.INR_DEALS_CONSTANTS.ID, CouponFilter.getById(currentSelector).category);
        call.enqueue(new Callback<InrCouponResponse>() {
            @Override
            public void onResponse(Call<InrCouponResponse> call, Response<InrCouponResponse> response) {
                if (!isAdded() || selector != currentSelector) {
                    return; // the user left the screen or chose another tab
                }
                // Retrofit leaves body() null for non-successful HTTP responses, so an error
                // status also lands in the toast branch.
                InrCouponResponse couponResponse = response.body();
                if (couponResponse == null) {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                renderCoupons(couponResponse);
            }

            @Override
            public void onFailure(Call<InrCouponResponse> call, Throwable t) {
                // getString needs an attached fragment, so a failure after the fragment leaves its
                // screen is dropped silently.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the shared list in place and then refreshes the whole adapter, since any number of
     * items may have changed.
     */
    private void renderCoupons(InrCouponResponse response) {
        couponData.clear();
        couponData.addAll(response.data);
        couponsAdapter.notifyDataSetChanged();
    }

    /**
     * Maps an index to its TextView. Any index other than 0, 1 or 2, including -1, falls back to
     * fashionSelector.
     */
    private TextView getSelector(int selector) {
        switch (selector) {
            case 0:
                return rechargeSelector;
            case 1:
                return travelSelector;
            case 2:
                return fashionSelector;
        }
        return fashionSelector;
    }

    /**
     * The parameters shadow the int fields, so this.oldSelector below is the index, not the view.
     * A null background is handled by setting a plain background colour instead of tinting the
     * drawable.
     */
    private void updateTextViewState(TextView currentSelector, TextView oldSelector) {
        GradientDrawable gradientDrawable = (GradientDrawable) currentSelector.getBackground();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            currentSelector.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        currentSelector.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // The old view is reset only if a previous selection exists and it is a different view.
        // Tapping the active tab again leaves it highlighted.
        if (this.oldSelector != -1 && oldSelector != currentSelector) {
            gradientDrawable = (GradientDrawable) oldSelector.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setColor(getResources().getColor(R.color.white));
            } else {
                oldSelector.setBackgroundColor(getResources().getColor(R.color.white));
            }
            oldSelector.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
    }
}

/*
 * One page of the coupon feed: the page number and the coupons on it.
 */
package raldevel.onlineshopping.all.network.objects;

import java.util.List;

public class InrCouponResponse {
    public Long current_page;
    public List<CouponData> data;
}

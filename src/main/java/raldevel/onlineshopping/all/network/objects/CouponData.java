/*
 * Public fields for one coupon entry in InrCouponResponse.data, with a nested logo that holds the
 * store id and name.
 */
package raldevel.onlineshopping.all.network.objects;

public class CouponData {
    public Long id;
    public String label;
    public String offer;
    public String coupon_code;
    public String url;
    public String description;
    public String steps;
    public String categories;
    public String expire_date;
    public String storelogo_id;
    public InrLogo logo;
}

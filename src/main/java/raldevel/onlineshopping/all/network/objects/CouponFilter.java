/*
 * A fixed set of three coupon filters, each with a display name, numeric id, category and type.
 * getById maps an id back to a constant.
 */
package raldevel.onlineshopping.all.network.objects;

public enum CouponFilter {
    RECHARGE("Recharge", 0, "Recharge", "Category"),
    TRAVEL("Travel", 1, "Travel", "Category"),
    FASHION("Fashion", 2, "Fashion", "Category");

    public String name;
    public Integer id;
    public String category;
    public String type;

    private CouponFilter(String name, Integer id, String category, String type) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.type = type;
    }

    /**
     * Falls back to RECHARGE when the loop finds no constant, so it never returns null.
     */
    public static CouponFilter getById(Integer id) {
        for (CouponFilter e : values()) {
            if (e.id == id) return e;
        }
        return RECHARGE;
    }
}

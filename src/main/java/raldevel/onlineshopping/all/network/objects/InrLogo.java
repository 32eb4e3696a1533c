/*
 * The store details nested in each coupon: the store id and its name.
 */
package raldevel.onlineshopping.all.network.objects;

public class InrLogo {
    public Long id;
    public String store_name;
}

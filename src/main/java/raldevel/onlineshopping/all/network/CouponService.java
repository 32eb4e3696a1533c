/*
 * A Retrofit GET to the coupon feed that sends token, id and category as query parameters and
 * returns an InrCouponResponse.
 */
package raldevel.onlineshopping.all.network;

import raldevel.onlineshopping.all.network.objects.InrCouponResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CouponService {
    @GET("/api/v1/coupon-feed")
    Call<InrCouponResponse> getCoupons(@Query("token") String token, @Query("id") String id, @Query("category") String categoryId);
}

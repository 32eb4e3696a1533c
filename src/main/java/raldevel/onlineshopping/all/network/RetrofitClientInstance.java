/*
 * Builds one Retrofit client for BASE_URL and reuses it until BASE_URL is reassigned. Responses
 * are parsed with Gson, and callbacks are posted to the main looper.
 */
package raldevel.onlineshopping.all.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    /** The coupon feed's address. */
    public static String BASE_URL = "https://inrdeals.com/";

    /**
     * Null until the first call. It is replaced whenever its base URL no longer matches BASE_URL.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        // Compares parsed HttpUrl values rather than raw strings; HttpUrl.get throws
        // IllegalArgumentException when BASE_URL is malformed.
        if (retrofit == null || !retrofit.baseUrl().equals(HttpUrl.get(BASE_URL))) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post) // callbacks on the main thread, as on a device
                    .build();
        }
        return retrofit;
    }
}

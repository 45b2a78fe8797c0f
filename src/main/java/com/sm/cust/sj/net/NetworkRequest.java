/*
 * Retrofit description of the backend endpoints under HOST: user and code requests, creating and
 * looking up products and end products, and the upload token and file URL requests. Every reply is
 * wrapped in NetworkResponse. The user, code and token requests return a Call, while the product
 * and file URL requests return RxJava Observables that can be chained.
 */
package com.sm.cust.sj.net;

import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.bean.User;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NetworkRequest {

    String HOST = "https://api.example/";

    /*====================App====================*/

    @POST("api/users")
    Call<NetworkResponse<User>> postUser(@Query("mobile") String account);

    /**
     * Unlike the other requests, this one goes to api2 and sends appid, timestamp and sign as
     * headers instead of query parameters.
     */
    @GET("api2/code")
    Call<NetworkResponse<String>> getCode(@Query("mobile") String account,
                                          @Header("appid") Long appId,
                                          @Header("timestamp") Long timestamp,
                                          @Header("sign") String sign);

    /**
     * Creates a product for a user and a brand code, as listed in ProductConstant.
     */
    @POST("api/products")
    Observable<NetworkResponse<Product>> postProduct(@Query("uid") String uid,
                                                     @Query("brand") String brand);

    @GET("api/products")
    Observable<NetworkResponse<Product>> getProduct(@Query("uid") String uid);

    @POST("api/endproducts")
    Observable<NetworkResponse<EndProduct>> postEndProduct(@Body EndProduct product);

    /**
     * Looks up an end product by uid together with a password.
     */
    @GET("api/endproducts")
    Observable<NetworkResponse<EndProduct>> getEndProduct(@Query("uid") String uid,
                                                          @Query("password") String password);

    /*====================File====================*/

    @GET("file/token")
    Call<NetworkResponse<String>> getToken();

    @GET("file/url")
    Observable<NetworkResponse<String>> getUrl(@Query("file") String file);

}

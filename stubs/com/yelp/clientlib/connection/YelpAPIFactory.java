/*
 * Stand-in for the Yelp client library, which no registry serves: Retrofit on the server at the
 * system property yelp.url. The keys are not checked: sign-in is not rebuilt.
 */
package com.yelp.clientlib.connection;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YelpAPIFactory {

    public YelpAPIFactory(String consumerKey, String consumerSecret, String token, String tokenSecret) {
    }

    public YelpAPI createAPI() {
        // Targets yelp.url, not Yelp's API host as the library's factory does.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("yelp.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(YelpAPI.class);
    }
}

/* Stand-in for the Yelp client library's v2 search, by place text or by coordinates. */
package com.yelp.clientlib.connection;

import com.yelp.clientlib.entities.SearchResponse;
import com.yelp.clientlib.entities.options.CoordinateOptions;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Lacks the library's bounding-box search and business lookup.
 */
public interface YelpAPI {

    @GET("v2/search")
    Call<SearchResponse> search(@Query("location") String location, @QueryMap Map<String, String> params);

    @GET("v2/search")
    Call<SearchResponse> search(@Query("ll") CoordinateOptions coordinate, @QueryMap Map<String, String> params);
}

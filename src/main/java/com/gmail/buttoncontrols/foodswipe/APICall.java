/*
 * Runs one blocking business search against the Yelp API and returns the matching businesses as a
 * list. getBusinesses builds the query map, converts the mile radius to meters with milesToMeters,
 * and picks either a location-string search or a coordinate search. It then waits on execute(), so
 * it has to be called off the Android main thread, as CardsFragment does from an AsyncTask.
 * Network errors and unsuccessful responses come back as null rather than as an exception.
 */
package com.gmail.buttoncontrols.foodswipe;

import android.util.Log;

import com.yelp.clientlib.connection.YelpAPI;
import com.yelp.clientlib.connection.YelpAPIFactory;
import com.yelp.clientlib.entities.Business;
import com.yelp.clientlib.entities.SearchResponse;
import com.yelp.clientlib.entities.options.CoordinateOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

class APICall {

    ArrayList<Business> getBusinesses(String term, String results, String radius, String location, double latitude, double longitude) {

        // Construct search parameters
        Map<String, String> params = new HashMap<>();
        params.put("term", term);
        params.put("limit", results);
        // radius_filter is sent in meters, so the mile string is converted first; for example "5"
        // becomes 5 * 1609 = "8045".
        params.put("radius_filter", milesToMeters(radius)); // in meters

        // Gain access to Yelp API
        YelpAPIFactory apiFactory = new YelpAPIFactory(
                "YOUR_CONSUMER_KEY",
                "YOUR_CONSUMER_SECRET",
                "YOUR_TOKEN",
                "YOUR_TOKEN_SECRET");

        YelpAPI yelpAPI = apiFactory.createAPI();
        // Only the exact pair (0.0, 0.0) means "no coordinates", and only then is the free-text
        // location used.
        Call<SearchResponse> call;

        // Search by location unless coordinates were given
        if (latitude == 0.0 && longitude == 0.0)
            call = yelpAPI.search(location, params);
        else {
            // Build geoLocation object
            CoordinateOptions coordinate = CoordinateOptions.builder()
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();

            // Search API by coordinates
            call = yelpAPI.search(coordinate, params);
        }

        // Stays null if the request throws or the response has no body, so callers must check for
        // null.
        ArrayList<Business> businesses = null;

        // Execute API
        try {
            // execute() blocks the calling thread until the HTTP response arrives.
            Response<SearchResponse> response = call.execute();
            SearchResponse searchResponse = response.body();
            // body is null when the request was not successful
            if (searchResponse != null)
                businesses = searchResponse.businesses();
        } catch (IOException e) {
            Log.e("APICall.getBusinesses", e.toString());
        }

        return businesses;
    }

    private String milesToMeters(String radiusInMiles) {
        // Integer.parseInt throws NumberFormatException on a non-integer string such as "2.5", and
        // that exception reaches the caller of getBusinesses.
        int radiusInMeters = Integer.parseInt(radiusInMiles) * 1609;
        return Integer.toString(radiusInMeters);
    }

} // end class APICall

/* Stand-in for the Yelp client library's search result, read by Gson. */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

public class SearchResponse {

    /**
     * Only businesses; the library's response also has total and region.
     */
    private ArrayList<Business> businesses;

    public ArrayList<Business> businesses() {
        return businesses;
    }
}

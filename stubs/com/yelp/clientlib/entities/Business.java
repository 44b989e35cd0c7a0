/* Stand-in for the Yelp client library's Business and Location, read by Gson. */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

/**
 * Keeps four fields; the library's Business carries many more.
 */
public class Business {

    private String name, url;
    private double rating;
    private Location location;

    public String name() {
        return name;
    }

    public double rating() {
        return rating;
    }

    public String url() {
        return url;
    }

    public Location location() {
        return location;
    }

    public static class Location {

        private ArrayList<String> address, neighborhoods;

        public ArrayList<String> address() {
            return address;
        }

        public ArrayList<String> neighborhoods() {
            return neighborhoods;
        }
    }
}

/* Stand-in for the Yelp client library's search point, sent as ll=latitude,longitude. */
package com.yelp.clientlib.entities.options;

public class CoordinateOptions {

    private double latitude, longitude;

    /**
     * Hands out the object itself, not the library's separate builder.
     */
    public static CoordinateOptions builder() {
        return new CoordinateOptions();
    }

    public CoordinateOptions latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public CoordinateOptions longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public CoordinateOptions build() {
        return this;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

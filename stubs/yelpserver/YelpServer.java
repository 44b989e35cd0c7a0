/*
 * Stand-in for the retired Yelp v2 search server: GET /v2/search over stubs/businesses.json, on a
 * free loopback port that start() gives the client as yelp.url. An unknown location answers 400.
 */
package yelpserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class YelpServer {

    public static void start() throws IOException {
        JsonArray all = new Gson().fromJson(new FileReader("stubs/businesses.json"), JsonArray.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v2/search", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
                query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            String term = query.getOrDefault("term", "").toLowerCase(), location = query.get("location");
            // Takes any limit as given, where Yelp's v2 search capped results at 20.
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));

            JsonArray found = new JsonArray();
            boolean placeKnown = false;
            for (JsonElement element : all) {
                JsonObject business = element.getAsJsonObject(), place = business.getAsJsonObject("location");
                boolean near;
                if (location != null) {
                    // Matches when the location text contains a business's city, far looser than
                    // Yelp's place lookup.
                    near = location.toLowerCase().contains(place.get("city").getAsString().toLowerCase());
                    placeKnown |= near;
                } else {
                    // Meters from ll on a flat earth, near enough for a radius
                    String[] ll = query.get("ll").split(",");
                    double latitude = Double.parseDouble(ll[0]), longitude = Double.parseDouble(ll[1]);
                    JsonObject at = place.getAsJsonObject("coordinate");
                    double north = at.get("latitude").getAsDouble() - latitude;
                    double east = (at.get("longitude").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
                    // A missing radius_filter fails here, though Yelp's v2 search treated it as
                    // optional.
                    near = Math.hypot(north, east) * 111195 <= Double.parseDouble(query.get("radius_filter"));
                }
                String text = business.get("name") + " " + business.get("categories");
                if (near && text.toLowerCase().contains(term) && found.size() < limit)
                    found.add(business);
            }

            boolean unknown = location != null && !placeKnown;
            byte[] body = (unknown ? "{\"error\": {\"id\": \"UNAVAILABLE_FOR_LOCATION\"}}"
                    : "{\"businesses\": " + found + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(unknown ? 400 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("yelp.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }
}

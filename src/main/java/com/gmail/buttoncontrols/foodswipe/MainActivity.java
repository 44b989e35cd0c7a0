/*
 * Validates the search form and starts a card search. A Search tap reads the term, result count,
 * radius and location, and marks the first unusable field with an error. Otherwise it adds a
 * CardsFragment built from those values. An empty location field makes the device's last known GPS
 * fix supply the coordinates, which first needs the fine-location permission.
 */
package com.gmail.buttoncontrols.foodswipe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Search form; Search lays CardsFragment over it on the back stack
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    /**
     * Casts to EditText, so every id passed in must name one.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void search() {
        String results = text(R.id.results), radius = text(R.id.radius), location = text(R.id.location);
        // These stay 0.0 whenever location text is given, and are passed on alongside it
        // regardless.
        double latitude = 0.0, longitude = 0.0;

        // APICall parses both as whole numbers; their fields take digits only
        if (results.isEmpty() || radius.isEmpty()) {
            ((EditText) findViewById(results.isEmpty() ? R.id.results : R.id.radius)).setError("Enter a whole number");
            return;
        }

        // No location text: search near the device's last known position
        if (location.isEmpty()) {
            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Searching stops here; after the permission is granted, the next Search tap
                // reaches the lookup below.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
                return;
            }
            // Only the GPS provider's cached fix is consulted, and it is null when that provider
            // has none.
            Location lastKnown = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown == null) {
                ((EditText) findViewById(R.id.location)).setError("Position unknown: enter a location");
                return;
            }
            latitude = lastKnown.getLatitude();
            longitude = lastKnown.getLongitude();
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, CardsFragment.newInstance(text(R.id.term), results, radius, location, latitude, longitude))
                .addToBackStack(null)
                .commit();
    }

} // end class MainActivity

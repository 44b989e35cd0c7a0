/*
 * Drives MainActivity under Robolectric through its real views. search() fills the four fields,
 * taps Search and waits on the paused main looper until the progress bar is gone, starting
 * YelpServer the first time. cards() flattens the shown cards into name, rating and address
 * strings, and drag() replays timed MotionEvents, so each test compares plain string lists. Tests
 * that replace the activity reassign the activity field before further lookups.
 */
package com.gmail.buttoncontrols.foodswipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.R.id;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yelpserver.YelpServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final List<String> SAN_FRANCISCO_PIZZA = Arrays.asList(
            "Golden Gate Pizza 4.5 1 Market St - Financial District", "Mission Slice 4.0 200 Valencia StSuite 2");

    /**
     * setup() has already run create, start and resume; JUnit builds a new instance, and so a new
     * activity, per test.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    private RecyclerView shownCards() {
        return activity.findViewById(R.id.recycler_view);
    }

    private RecyclerView searchPizzaInSanFrancisco() throws Exception {
        search(activity, "pizza", "10", "5", "San Francisco");
        return shownCards();
    }

    @Test
    public void searchByPlaceShowsItsMatches() throws Exception {
        assertEquals(SAN_FRANCISCO_PIZZA, cards(searchPizzaInSanFrancisco()));
    }

    @Test
    public void searchNearTheDeviceKeepsWithinTheRadius() throws Exception {
        // Bay Noodles lies 1.8 km away, just outside one mile
        placeDevice(activity, 37.7749, -122.4194);
        // An empty location makes MainActivity use the last known fix, and an empty term excludes
        // nothing at the server.
        search(activity, "", "10", "1", "");
        assertEquals(SAN_FRANCISCO_PIZZA, cards(shownCards()));
    }

    @Test
    public void tappingACardOpensItsPage() throws Exception {
        // Child 1 is the second card, Mission Slice; Robolectric records the intent instead of
        // starting an activity.
        searchPizzaInSanFrancisco().getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/2", intent.getDataString());
    }

    @Test
    public void swipeRemovesACardAndUndoPutsItBack() throws Exception {
        RecyclerView cards = searchPizzaInSanFrancisco();
        // No hold and 250 pixels sideways make this a swipe on the second card rather than a drag.
        drag(cards, 1, 0, 250, 0);
        assertEquals(SAN_FRANCISCO_PIZZA.subList(0, 1), cards(cards));
        // The snackbar is found through its text view, then its root view is used to reach its
        // action button.
        View snackbar = activity.findViewById(id.snackbar_text).getRootView();
        assertEquals("Mission Slice Removed", text(snackbar, id.snackbar_text));
        snackbar.findViewById(id.snackbar_action).performClick();
        idle(1000);
        assertEquals(SAN_FRANCISCO_PIZZA, cards(cards));
    }

    @Test
    public void longPressDragMovesACard() throws Exception {
        RecyclerView cards = searchPizzaInSanFrancisco();
        // A one-second hold starts a long-press drag, and 200 pixels down move the first card
        // below the second.
        drag(cards, 0, 1000, 0, 200);
        assertEquals(Arrays.asList(SAN_FRANCISCO_PIZZA.get(1), SAN_FRANCISCO_PIZZA.get(0)), cards(cards));
    }

    @Test
    public void backArrowReturnsToTheForm() throws Exception {
        searchPizzaInSanFrancisco();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Food Swipe", toolbar.getTitle());
        toolbar.getChildAt(1).performClick(); // the arrow, added after the title
        idle(0);
        assertNull(shownCards());
        assertEquals("San Francisco", ((EditText) activity.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void recreatingShowsTheSameCards() throws Exception {
        searchPizzaInSanFrancisco();
        // recreate() hands back a new activity, so the field is reassigned before any lookup.
        activity = controller.recreate().get();
        awaitResults(activity);
        assertEquals(SAN_FRANCISCO_PIZZA, cards(shownCards()));
    }

    @Test
    public void mistakesShowNoCards() throws Exception {
        // YelpServer answers 400 for a place it doesn't know, which must leave no cards and a
        // hidden progress bar.
        search(activity, "pizza", "10", "5", "Atlantis");
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, shownCards().getChildCount());

        // A fresh activity, since the first now shows cards over the form.
        activity = Robolectric.setupActivity(MainActivity.class);
        search(activity, "pizza", "10", "", "San Francisco");
        assertNotNull(((EditText) activity.findViewById(R.id.radius)).getError());
        assertNull(shownCards());
    }

    /** Holds the card at position for holdMillis, slides it by dx, dy in ten moves and lets go */
    private static void drag(RecyclerView cards, int position, long holdMillis, int dx, int dy) {
        // Touches 10 pixels below the card's top and 50 from the list's left edge.
        float y = cards.getChildAt(position).getTop() + 10;
        long down = SystemClock.uptimeMillis();
        // Step 0 presses, 1 to 10 move, 11 releases; moved caps at 10 so the release lands at the
        // full offset, e.g. dx 250 at step 4 gives x 50 + 100 = 150.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int moved = Math.min(step, 10);
            cards.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50 + dx * moved / 10, y + dy * moved / 10, 0));
            // After the press it waits holdMillis, enough for a long press when large, after the
            // release 1000 ms for animations, and 20 ms between moves.
            idle(step == 0 ? holdMillis : step == 11 ? 1000 : 20);
        }
    }

    private static void placeDevice(MainActivity activity, double latitude, double longitude) {
        // Granting the permission keeps MainActivity from asking for it and stopping.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The stand-in Yelp server starts with the first search */
    static void search(MainActivity activity, String term, String results, String radius, String location) throws Exception {
        // Once start() sets yelp.url the server is reused by later searches in the same JVM; a
        // yelp.url given beforehand skips it.
        if (System.getProperty("yelp.url") == null)
            YelpServer.start();
        String[] values = {term, results, radius, location};
        int[] ids = {R.id.term, R.id.results, R.id.radius, R.id.location};
        for (int i = 0; i < ids.length; i++)
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.search).performClick();
        awaitResults(activity);
    }

    static void awaitResults(MainActivity activity) throws Exception {
        idle(0);
        View progressBar = activity.findViewById(R.id.progress_bar);
        // Real sleeps let the HTTP reply arrive off the main thread, for at most about 10 s; a
        // null progress bar means no cards were shown.
        for (int i = 0; i < 1000 && progressBar != null && progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle(0);
        }
        idle(100);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> cards(RecyclerView recyclerView) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            cards.add(text(card, R.id.name) + " " + text(card, R.id.rating) + " " + text(card, R.id.address));
        }
        return cards;
    }

    static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // Any error is appended in parentheses, e.g. an empty radius gives " (Enter a whole
        // number)", so form mistakes show in Start's output.
        return textView.getText() + (textView.getError() == null ? "" : " (" + textView.getError() + ")");
    }

    /**
     * The README's start command, not a test: fills in the form from -Dterm, -Dresults, -Dradius and
     * -Dlocation, taps Search and prints what shows.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            search(activity, System.getProperty("term", ""), System.getProperty("results", ""),
                    System.getProperty("radius", ""), System.getProperty("location", ""));
            RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
            View form = activity.findViewById(R.id.search).getRootView();
            // Prints the cards when the list exists, otherwise the results, radius and location
            // fields with any errors.
            System.out.println(recyclerView != null ? cards(recyclerView) : text(form, R.id.results) + ", "
                    + text(form, R.id.radius) + ", " + text(form, R.id.location));
        }
    }
}

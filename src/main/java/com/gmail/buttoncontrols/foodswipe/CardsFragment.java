/*
 * Shows search results as a vertical list of swipeable cards. newInstance packs the query into the
 * argument bundle, and onCreate reads it back, or reads it from saved state after recreation.
 * onCreate then starts queryAPI, which runs APICall on a worker thread; its onPostExecute hides
 * the progress bar, stores the list and calls setupAdapter. CardAdapter implements
 * ItemTouchHelperAdapter and is handed to SimpleItemTouchHelperCallback, which is attached through
 * an ItemTouchHelper; onItemDismiss and onItemMove edit businessList in place. Tapping a card
 * opens the business URL in another app.
 */
package com.gmail.buttoncontrols.foodswipe;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yelp.clientlib.entities.Business;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CardsFragment extends Fragment {

    private String term, results, radius, location;
    /**
     * The 0.0/0.0 defaults mean "no coordinates", which makes APICall search by the location
     * string instead.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Stays null until the query finishes, and remains null if the search failed; the adapter
     * changes this same list.
     */
    private ArrayList<Business> businessList;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The query goes into the argument bundle because the framework recreates fragments through
     * the no-arg constructor and reattaches only the arguments.
     */
    public static CardsFragment newInstance(String term, String results, String radius, String location, double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putString("term", term);
        args.putString("results", results);
        args.putString("radius", radius);
        args.putString("location", location);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        CardsFragment fragment = new CardsFragment();
        // call setArguments to attach bundle of arguments to the fragment
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * executes on fragment creation - extract arguments and run AsyncTask
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A new search starts on every create, including after recreation, because only the query
        // and not the result list is saved.
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments; it holds the same keys that
        // onSaveInstanceState writes, so both branches fill the fields the same way.
        if (savedInstanceState != null) {
            term = savedInstanceState.getString("term");
            results = savedInstanceState.getString("results");
            radius = savedInstanceState.getString("radius");
            location = savedInstanceState.getString("location");
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
        } else {
            Bundle args = getArguments();
            term = args.getString("term");
            results = args.getString("results");
            radius = args.getString("radius");
            location = args.getString("location");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
        }

        // Query API in background
        new queryAPI().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("term", term);
        savedInstanceState.putString("results", results);
        savedInstanceState.putString("radius", radius);
        savedInstanceState.putString("location", location);
        savedInstanceState.putDouble("latitude", latitude);
        savedInstanceState.putDouble("longitude", longitude);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate cards_fragment layout
        View rootView = layoutInflater.inflate(R.layout.cards_fragment, container, false);

        // setupRecyclerView assigns recyclerView and progressBar, which onPostExecute and
        // setupAdapter later use.
        setupRecyclerView(rootView);

        setupToolbar(rootView);

        return rootView;
    }

    /**
     * Build RecyclerView
     */
    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Build Toolbar
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Food Swipe");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp));
        // The back arrow pops the most recent back-stack entry.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigate back to the previous fragment
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * CardHolder for CardAdapter
     */
    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameTextView;
        private final TextView ratingTextView;
        private final TextView addressTextView;
        /**
         * Set on each bind so the click handler opens the business currently shown, since holders
         * are reused across positions.
         */
        private Business business;

        CardHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
            ratingTextView = itemView.findViewById(R.id.rating);
            addressTextView = itemView.findViewById(R.id.address);
            itemView.setOnClickListener(this);
        }

        void bindBusiness(Business b) {
            business = b;
        }

        @Override
        public void onClick(View v) {
            // Implicit intent to open business.url() for more information
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(business.url()));
            // This calls the enclosing fragment's startActivity; ACTION_VIEW on the URL lets the
            // system choose an app, such as a browser.
            startActivity(intent);
        }
    }

    /**
     * Custom RecyclerView.Adapter for CardHolders
     */
    private class CardAdapter extends RecyclerView.Adapter<CardHolder> implements ItemTouchHelperAdapter {

        private final List<Business> businesses;

        CardAdapter(List<Business> businessList) {
            // Keeps a reference rather than a copy, so removes and moves below change businessList
            // itself.
            businesses = businessList;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_view, viewGroup, false);
            return new CardHolder(view);
        }

        @Override
        public void onBindViewHolder(CardHolder cardHolder, int position) {
            Business b = businesses.get(position);
            StringBuilder addressValue = new StringBuilder();

            // Address lines are appended one after another with no separator between them.
            for (String addressLine : b.location().address()) {
                addressValue.append(addressLine);
            }

            // Append neighborhood if present
            if (b.location().neighborhoods() != null)
                addressValue.append(" - ").append(b.location().neighborhoods().get(0));

            cardHolder.bindBusiness(b);
            cardHolder.nameTextView.setText(b.name());
            // Shows the rating with one decimal; Locale.US keeps a period as the decimal mark, so
            // 4.5 shows as "4.5" on any device locale.
            cardHolder.ratingTextView.setText(String.format(Locale.US, "%.1f", b.rating()));
            cardHolder.addressTextView.setText(addressValue.toString());
        }

        @Override
        public void onItemDismiss(final int position) {
            // Captured before removal so the UNDO action can reinsert the same object at the index
            // it was swiped from.
            final Business restaurant = businesses.get(position);
            // Implement UNDO feature with Snackbar
            Snackbar snackbar = Snackbar.make(recyclerView, restaurant.name() + " Removed", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // UNDO restores the business at its former index and scrolls there so the card
                    // is visible again.
                    businesses.add(position, restaurant);
                    notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
            });
            snackbar.show();

            // Removal plus notifyItemRemoved lets RecyclerView animate just that row out instead
            // of rebinding the whole list.
            businesses.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return businesses.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Remove-then-insert shifts the items between the two positions by one; for example,
            // moving index 0 to 2 in [A,B,C] gives [B,C,A].
            Business b = businesses.remove(fromPosition);
            businesses.add(toPosition, b);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Defines the actions for setting up our adapter
     */
    private void setupAdapter() {
        // isAdded() skips the setup if the task finishes after the fragment has been detached, and
        // a null list from a failed search leaves the RecyclerView without an adapter.
        if (isAdded() && businessList != null) {
            // connect cardAdapter to recyclerView
            CardAdapter adapter = new CardAdapter(businessList);
            recyclerView.setAdapter(adapter);

            // The callback is given the adapter so that gestures on the attached RecyclerView can
            // reach onItemDismiss and onItemMove.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    // AsyncTask Inner-Class
    private class queryAPI extends AsyncTask<Void, Void, ArrayList<Business>> {

        /**
         * Runs on a worker thread, which is needed because APICall blocks on the network request.
         */
        @Override
        protected ArrayList<Business> doInBackground(Void... paramsAsync) {
            // Get queried businesses from API call
            return new APICall().getBusinesses(term, results, radius, location, latitude, longitude);
        }

        @Override
        protected void onPostExecute(ArrayList<Business> businesses) {
            // Runs on the main thread, so views can be changed here; the progress bar is hidden
            // even when businesses is null.
            progressBar.setVisibility(View.GONE);
            businessList = businesses;
            setupAdapter();
        }
    }

} // end class CardsFragment

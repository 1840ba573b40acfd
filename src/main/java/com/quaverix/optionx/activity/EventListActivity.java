/*
 * Reads every stored event once in onCreate, shows them in a vertical RecyclerView through
 * EventAdapter, and on each keystroke in the search item hands the adapter a freshly filtered
 * list. filter always scans eventObjs rather than the list last shown. The adapter is set in
 * onCreate, which runs before the options menu is built, so the query listener never finds it
 * null.
 */
package com.quaverix.optionx.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the stored events as cards (EventAdapter); the search item narrows them by title.
 */
public class EventListActivity extends AppCompatActivity {

    private List<LocalVariable.eventObj> eventObjs;
    private EventAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_activity);
        // Events load before the adapter is built, so it starts with the whole list.
        eventObjs = readEvents();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.event_list_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventAdapter(eventObjs, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The times get the "Start Time: " and "End Time: " prefixes EventAdapter cuts off (12 and 10
     * characters).
     */
    private List<LocalVariable.eventObj> readEvents() {
        List<LocalVariable.eventObj> list = new ArrayList<>();
        EventDBAdapter eventDBAdapter = new EventDBAdapter(getApplicationContext());
        eventDBAdapter.open();
        Cursor c = eventDBAdapter.getAllEvents();
        // An empty table leaves moveToFirst false, so the method returns an empty list.
        if (c.moveToFirst()) {
            do {
                // NULL theme colour and background image columns become the literal string "null",
                // the marker other screens test for instead of null.
                String themeColor = c.getString(30) == null ? "null" : c.getString(30);
                String backgroundImage = c.getString(31) == null ? "null" : c.getString(31);
                list.add(new LocalVariable.eventObj(c.getString(1), c.getString(4), c.getString(8),
                        "Start Time: " + c.getString(6), "End Time: " + c.getString(7), c.getString(5),
                        c.getString(9), c.getString(18), c.getString(11), c.getString(12), c.getString(13),
                        c.getString(20), c.getString(21), c.getString(10), themeColor, backgroundImage));
            } while (c.moveToNext());
        }
        // Cursor and database are closed before returning; the list holds only the strings already
        // read.
        c.close();
        eventDBAdapter.close();
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change rebuilds the filtered list from eventObjs, so deleting characters
                // widens the result again.
                adapter.animateTo(filter(newText));
                return true;
            }
        });
        return true;
    }

    /**
     * Events whose title contains the query, ignoring case; an empty query keeps them all.
     */
    private List<LocalVariable.eventObj> filter(String query) {
        // Query and titles are lowercased with the same default locale, so "EXPO" matches "Tech
        // Expo"; a null title never matches, even for an empty query.
        String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
        List<LocalVariable.eventObj> filtered = new ArrayList<>();
        for (LocalVariable.eventObj obj : eventObjs) {
            if (obj.eventTitle != null && obj.eventTitle.toLowerCase(Locale.getDefault()).contains(lowerCaseQuery)) {
                filtered.add(obj);
            }
        }
        return filtered;
    }
}

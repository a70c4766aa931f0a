/*
 * Shows a search box, a button and a result list. Each button press sends the trimmed text to
 * ApiClient.searchPlaces. The reply handler then rebuilds both the PlaceVo list and the adapter's
 * names in the same order, so the position of a tapped row indexes the matching place.
 */
package io.ubt.alaeat.customer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.ubt.alaeat.customer.api.ApiClient;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.util.StoreSession;

/**
 * Finds places by name through the backend; the picked one becomes the session's selected place,
 * marked changed, and the screen closes.
 */
public class SearchAddressViewActivity extends Activity {
    /**
     * Kept parallel to the adapter's rows: index i here is row i on screen, which the item click
     * relies on.
     */
    private final List<PlaceVo> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);

        EditText input = findViewById(R.id.searchInput);
        ListView results = findViewById(R.id.searchResults);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        results.setAdapter(adapter);

        // A new Handler is made on each press on the main thread, so showPlaces runs there.
        // Replies come in call order because ApiClient runs one request at a time.
        findViewById(R.id.searchButton).setOnClickListener(v ->
                ApiClient.getInstance().searchPlaces(this, input.getText().toString().trim(), new Handler(this::showPlaces)));

        results.setOnItemClickListener((parent, view, position, id) -> {
            StoreSession.getInstance().setSelectedPlace(places.get(position));
            StoreSession.getInstance().setPlaceChanged(true);
            finish();
        });
    }

    @SuppressWarnings("unchecked")
    private boolean showPlaces(Message message) {
        // Failure codes such as PLACES_FAILED fall through, so the previous results stay on
        // screen.
        if (message.what == ApiClient.PLACES_OK) {
            places.clear();
            places.addAll((List<PlaceVo>) message.obj);
            adapter.clear();
            for (PlaceVo place : places) {
                adapter.add(place.getName());
            }
        }
        // Returning true tells the Handler that the message was consumed.
        return true;
    }
}

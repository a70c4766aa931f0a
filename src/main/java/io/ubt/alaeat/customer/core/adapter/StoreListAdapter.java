/*
 * Binds each Store to a row inflated from the given layout, reusing convertView, and sends the row
 * tap and its three buttons to one OnStoreActionListener. Every bind resets the texts, colours,
 * background and listeners, so recycled rows keep nothing from a previous store. The adapter only
 * shows the flags. Changing favorite or selected is left to the listener, after which the list
 * must be redrawn.
 */
package io.ubt.alaeat.customer.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * Store rows: name, address, distance in miles, open or closed, a heart for favorite, a detail
 * button and a choose button. Tapping the row selects the store.
 */
public class StoreListAdapter extends ArrayAdapter<Store> {
    private final int resource;
    /**
     * Must be set before any row is tapped, because the click handlers call it without a null
     * check.
     */
    private OnStoreActionListener listener;

    public StoreListAdapter(Context context, int resource, List<Store> stores) {
        super(context, resource, stores);
        this.resource = resource;
    }

    /** A distance in metres as shown to the user, in miles. */
    public static String miles(double metres) {
        // Uses 1609.344 metres per mile, two decimals and the US locale, so the decimal point is
        // always a dot. For example, 3218.688 gives "2.00 mi".
        return String.format(Locale.US, "%.2f mi", metres / 1609.344);
    }

    public void setOnStoreActionListener(OnStoreActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false, because the ListView attaches the row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Store store = getItem(position);

        ((TextView) row.findViewById(R.id.storeName)).setText(store.getName());
        ((TextView) row.findViewById(R.id.storeAddress)).setText(store.getAddress());
        ((TextView) row.findViewById(R.id.storeDistance)).setText(store.getDistance() == null ? "" : miles(store.getDistance()));
        TextView status = row.findViewById(R.id.storeStatus);
        status.setText(store.isClosed() ? R.string.store_closed : R.string.store_open);
        status.setTextColor(getContext().getColor(store.isClosed() ? R.color.store_tab_unselected : R.color.store_tab_selected));
        ((TextView) row.findViewById(R.id.storeFavorite)).setText(store.isFavorite() ? "\u2665" : "\u2661");
        row.setBackgroundColor(getContext().getColor(store.isSelected() ? R.color.store_row_selected : R.color.white));

        // Each listener captures this bind's store, so replacing them on every bind keeps recycled
        // rows pointing at the right item.
        row.setOnClickListener(v -> listener.onStoreSelect(store));
        row.findViewById(R.id.storeFavorite).setOnClickListener(v -> listener.onFavoriteToggle(store));
        row.findViewById(R.id.storeDetail).setOnClickListener(v -> listener.onStoreDetail(store));
        row.findViewById(R.id.storeChoose).setOnClickListener(v -> listener.onStoreChoose(store));
        return row;
    }

    public interface OnStoreActionListener {
        void onFavoriteToggle(Store store);

        void onStoreSelect(Store store);

        void onStoreDetail(Store store);

        void onStoreChoose(Store store);
    }
}

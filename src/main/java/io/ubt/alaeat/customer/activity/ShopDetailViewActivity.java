/*
 * Builds one multi-line text from the Store in the intent extra and shows it in a padded TextView
 * made in code, with no layout file. The text is the name, then the address and the distance when
 * present, then open or closed.
 */
package io.ubt.alaeat.customer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.ubt.alaeat.customer.core.adapter.StoreListAdapter;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * Shows the store given in the extra "shopInfo".
 */
public class ShopDetailViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because store.getName() below needs a non-null store.
        Store store = (Store) getIntent().getSerializableExtra("shopInfo");

        StringBuilder text = new StringBuilder(store.getName());
        if (store.getAddress() != null) {
            text.append('\n').append(store.getAddress());
        }
        if (store.getDistance() != null) {
            // The distance is in metres and miles() converts it, so 1609.344 gives "1.00 mi".
            text.append('\n').append(StoreListAdapter.miles(store.getDistance()));
        }
        text.append('\n').append(getString(store.isClosed() ? R.string.store_closed : R.string.store_open));

        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setTextSize(18);
        view.setText(text);
        setContentView(view);
    }
}

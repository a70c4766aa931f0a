package io.ubt.alaeat.customer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * Shows the store given in the extra "shopInfo".
 */
public class ShopDetailViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Store store = (Store) getIntent().getSerializableExtra("shopInfo");

        StringBuilder text = new StringBuilder(store.getName());
        if (store.getAddress() != null) {
            text.append('\n').append(store.getAddress());
        }
        if (store.getDistance() != null) {
            text.append('\n').append(String.format(Locale.US, "%.2f mi", store.getDistance() / 1609.344));
        }
        text.append('\n').append(getString(store.isClosed() ? R.string.store_closed : R.string.store_open));

        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setTextSize(18);
        view.setText(text);
        setContentView(view);
    }
}

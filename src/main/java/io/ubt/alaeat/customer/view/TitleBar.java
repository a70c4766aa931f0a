/*
 * A custom title bar view that inflates its own layout and passes taps on its two image buttons to
 * one TitleBarListener. Screens set the icons, the title text and weight, and the colors after
 * inflation; until a listener is set, taps do nothing. The color setters take color resource ids
 * and resolve them against the view's resources.
 */
package io.ubt.alaeat.customer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.ubt.alaeat.customer.core.listener.TitleBarListener;
import io.ubt.alaeat.customer.gongcha.R;

/**
 * A screen's title bar: a left button, the title and a right button.
 */
public class TitleBar extends RelativeLayout {
    private final ImageView leftButton;
    private final TextView titleText;
    private final ImageView rightButton;
    private TitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's children go straight into this RelativeLayout, which
        // is why findViewById on this view finds the buttons right afterwards.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftButton = findViewById(R.id.titleBarLeft);
        titleText = findViewById(R.id.titleBarTitle);
        rightButton = findViewById(R.id.titleBarRight);
        // The listener is read at tap time, so it can be set or replaced after construction and
        // the latest one wins.
        leftButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }
        });
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setLeftBtn(int imageRes) {
        leftButton.setImageResource(imageRes);
    }

    public void setRightBtn(int imageRes) {
        rightButton.setImageResource(imageRes);
    }

    public void setTitleText(String title, boolean bold) {
        titleText.setText(title);
        // defaultFromStyle swaps in the default typeface, so any custom font from the layout is
        // replaced every time the title is set.
        titleText.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Exposes the TextView for styling that these setters do not cover.
     */
    public TextView getTitleTextView() {
        return titleText;
    }

    public void setTitleBarBackground(int colorRes) {
        // colorRes is a resource id, not a color value, and it is resolved with no theme.
        setBackgroundColor(getResources().getColor(colorRes, null));
    }

    public void setTitleColor(int colorRes) {
        titleText.setTextColor(getResources().getColor(colorRes, null));
    }
}

/*
 * Inflates dialog_tip without a system title and shows itself at once in the constructor, so
 * callers fill in text after it is visible. The window is adjusted only after show(). The setters
 * write straight into the layout's views found by id. The title hides its view when empty, while
 * each button keeps its layout visibility until a setter makes it visible.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.util.WindowUtil;

/**
 * A dialog with an icon, a title, a content and a sub content, and up to two buttons. It shows
 * itself when created; a button appears once it is set.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        // show() runs before WindowUtil.adjust, so the adjustment is applied to the window as
        // displayed.
        show();
        WindowUtil.adjust(getWindow());
    }

    public void hideIcon() {
        findViewById(R.id.tipIcon).setVisibility(View.GONE);
    }

    public void hideSubContent() {
        findViewById(R.id.tipSubContent).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = findViewById(R.id.tipTitle);
        titleView.setText(title);
        // Null or empty text collapses the title with GONE so it takes no space. Any other text
        // makes it visible again.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setContent(CharSequence content) {
        ((TextView) findViewById(R.id.tipContent)).setText(content);
    }

    public void setSubContent(CharSequence subContent) {
        ((TextView) findViewById(R.id.tipSubContent)).setText(subContent);
    }

    /**
     * Same as setContent; the sub content is left untouched.
     */
    public void setMessage(String message) {
        setContent(message);
    }

    public void setTitleAndMessage(String title, String message) {
        setTitle(title);
        setContent(message);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(R.id.tipLeftButton, text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(R.id.tipRightButton, text, listener);
    }

    /**
     * Shared by both buttons: it sets the text and listener, then makes the button visible. It
     * adds no dismiss, so a listener that should close the dialog must call dismiss itself.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}

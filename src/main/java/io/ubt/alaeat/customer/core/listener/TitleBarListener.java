/*
 * Two callbacks, one for each side of a title bar.
 */
package io.ubt.alaeat.customer.core.listener;

public interface TitleBarListener {
    void onLeftClick();

    void onRightClick();
}

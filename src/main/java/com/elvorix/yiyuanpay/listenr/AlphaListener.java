/*
 * Receives the header alpha, from 0 to 255, computed while a list scrolls.
 */
package com.elvorix.yiyuanpay.listenr;

public interface AlphaListener {
    public void onScrollAlpha(int alpha);
}

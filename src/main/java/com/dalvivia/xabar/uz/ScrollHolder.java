/*
 * Contract for receiving a container's scroll position and state, and for being told to adjust its
 * own scroll.
 */
package com.dalvivia.xabar.uz;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

public interface ScrollHolder {
    void adjustScroll(int scrollHeight, int headerTranslationY);

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, boolean scrollingUp, ScrollState scrollState, int firstItem);
}

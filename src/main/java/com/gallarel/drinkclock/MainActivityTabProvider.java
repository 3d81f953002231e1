/*
 * Supplies SmartTabLayout with tab views by passing each request to MainActivity.createTab. It
 * keeps no state, so the single instance from getInstance can serve any layout.
 */
package com.gallarel.drinkclock;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

final class MainActivityTabProvider implements SmartTabLayout.TabProvider {
    private static final MainActivityTabProvider INSTANCE = new MainActivityTabProvider();

    private MainActivityTabProvider() {}

    public static SmartTabLayout.TabProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        // Container, position and adapter pass through unchanged; the returned view becomes the
        // tab at that position.
        return MainActivity.createTab(container, position, adapter);
    }
}

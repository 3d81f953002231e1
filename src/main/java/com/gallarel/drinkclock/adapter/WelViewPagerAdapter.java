/*
 * Each page is the view at the same position in the list: instantiateItem adds that view to the
 * pager and returns it as the page key, and destroyItem removes it again.
 */
package com.gallarel.drinkclock.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages of the welcome screen: the given views, in order. */
public class WelViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public WelViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is enough.
        return view == object;
    }
}

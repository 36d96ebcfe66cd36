/*
 * Pages a fixed list of prebuilt views, adding each to the pager when it is needed and removing it
 * when it is not.
 */
package com.free.hot.novel.newversion.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of the first-launch guide (SplashActivity), one ready-made view each.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    public GuidePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check pairs view
        // and key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list, so paging back adds the same instance again.
        container.removeView((View) object);
    }
}

/*
 * Routes the shelf adapters' call for the ad cell to the page's onBindAd, passing the cover as
 * bookView and the status text as descView.
 */
package com.free.hot.novel.newversion.adapter.callback;

import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.ui.BookView;

/**
 * Fills the shelf's ad-book cell: the shelf adapters call decorate, the shelf page implements it
 * as onBindAd.
 */
public abstract class ShelfItemDecorator {

    public abstract void onBindAd(ViewGroup clickView, ViewGroup bookView, TextView titleView, TextView descView);

    public void decorate(ViewGroup root, BookView cover, TextView name, TextView status) {
        onBindAd(root, cover, name, status);
    }
}

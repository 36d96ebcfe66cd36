/*
 * Builds the main screen's two pages once and shows them as a two-item RecyclerView, position 0
 * the shelf and position 1 the city. Each position has its own view type, so each holder is made
 * from its own ready-built page and nothing is rebound. The shelf page's own layout events are
 * passed on to one optional listener. The other public methods forward shelf actions from the
 * screen straight to the shelf page.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.novel.newversion.ui.BookCityPage;
import com.free.hot.novel.newversion.ui.BookShelfPage;

/**
 * The two pages of the main screen's pager: page 0 the book shelf, page 1 the book city. Each
 * page is built once and kept.
 */
public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BookShelfPage shelfPage;
    private final BookCityPage cityPage;
    /**
     * Only one listener is kept; setting another replaces it, and null stops the forwarding.
     */
    private OnLayoutChangeListener layoutListener;

    /**
     * Told each time the shelf page has been laid out (e.g. after its books were loaded).
     */
    public interface OnLayoutChangeListener {
        void onLayoutChange(BookShelfPage page);
    }

    public BookShelfAdapter(Activity activity) {
        shelfPage = new BookShelfPage(activity);
        cityPage = new BookCityPage(activity);
        // Runs on every layout of the shelf page, not only the first, so the listener may be
        // called many times.
        shelfPage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (layoutListener != null) {
                    layoutListener.onLayoutChange(shelfPage);
                }
            }
        });
    }

    public void setLayoutListener(OnLayoutChangeListener listener) {
        this.layoutListener = listener;
    }

    /** Syncs the shelf with the server. */
    public void sync() {
        shelfPage.syncBookShelfList();
    }

    /** Shows the shelf again in the chosen style (syncing when the last sync is 3 hours old). */
    public void refresh() {
        shelfPage.refreshBookShelfList();
    }

    /** Opens the shelf's edit mode, in which books are selected for deletion. */
    public void batchDelete() {
        shelfPage.setEditMode(true);
    }

    /**
     * Hands the back key to the shelf.
     *
     * @return true when it left the shelf's edit mode
     */
    public boolean onBackPressed() {
        return shelfPage.onBackPressed();
    }

    /**
     * Returning the position makes position 0 and position 1 different view types, so a holder
     * built around the shelf page is never reused for the city position, or the other way round.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The page instance is the holder's view itself, so the same shelf and city views live as
        // long as the adapter.
        View page = viewType == 0 ? shelfPage : cityPage;
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the page.
        return new RecyclerView.ViewHolder(page) {
        };
    }

    /**
     * Nothing to bind: each page fills itself.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Fixed at two, matching the two view types above.
        return 2;
    }
}

/*
 * Shows bookshelf items as tiles in a grid and picks one of three tile kinds per item: an add tile
 * for items with selected set, a plain tile for items whose progress is 2, and a book tile for the
 * rest. The add tile broadcasts the "to_book_city" action through the activity. Plain tiles pass
 * cover clicks to the ShelfItemListener and may be restyled by a ShelfItemDecorator. Book tiles
 * show a cover, download progress, an update dot and a chapter count. Shared state is editMode
 * plus the checked flag on each item: edit mode hides the add tile, shows check boxes and turns
 * book clicks into check toggles, while getSelectedItems, setItemChecked, selectAll and
 * deselectAll act only on positions that isSelectable accepts.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.adapter.callback.ShelfItemDecorator;
import com.free.hot.novel.newversion.adapter.callback.ShelfItemListener;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.RoundProgressBar;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;

import java.util.ArrayList;
import java.util.List;

public class ShelfGridAdapter extends BaseRecyclerAdapter<ModuleItem, RecyclerView.ViewHolder> {

    /**
     * Optional; every callback checks it for null, so without a listener a click only toggles a
     * check or clears an update flag.
     */
    private ShelfItemListener listener;
    /**
     * Optional; used only on plain tiles whose item reports isDownloaded().
     */
    private ShelfItemDecorator decorator;
    /**
     * Read during bind and click, so changing it needs a full rebind, which setEditMode does.
     */
    private boolean editMode;

    Activity activity;

    public ShelfGridAdapter(Activity context) {
        activity = context;
    }

    public void setListener(ShelfItemListener listener) {
        this.listener = listener;
    }

    public void setDecorator(ShelfItemDecorator decorator) {
        this.decorator = decorator;
    }

    /**
     * Leaving edit mode first clears all checks through deselectAll, so a later getSelectedItems
     * returns nothing; that path notifies the whole list twice.
     */
    public void setEditMode(boolean enable) {
        if (!enable) {
            deselectAll();
        }

        this.editMode = enable;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ModuleItem item = getItem(position);
        // Type 1 is the add tile and 0 every other item; onBindViewHolder casts by the same
        // selected flag, so the two must stay in step.
        return item.selected ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_shelf_grid, parent, false);
                holder = new GridItemHolder(view);
                break;
            // Any type other than 0 gets the add-tile layout.
            default:
                View addTileView = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_shelf_grid_add, parent, false);
                holder = new GridAddHolder(addTileView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final ModuleItem item = getItem(position);
        // The position modulo 3 picks a column alignment for the tile contents: 0 left, 1 centre,
        // 2 right. Example: position 7 gives 1, so its content is centred.
        int layoutGravity = position % 3;

        if (item.selected) {
            if (layoutGravity == 0) {
                ((GridAddHolder) holder).root.setGravity(Gravity.LEFT);
            } else if (layoutGravity == 1) {
                ((GridAddHolder) holder).root.setGravity(Gravity.CENTER);
            } else {
                ((GridAddHolder) holder).root.setGravity(Gravity.RIGHT);
            }
            // The add tile is hidden in edit mode and shown again once edit mode ends.
            if (editMode) {
                ((GridAddHolder) holder).root.setVisibility(View.GONE);
            } else {
                ((GridAddHolder) holder).root.setVisibility(View.VISIBLE);
            }
            ((GridAddHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("to_book_city");
                    activity.sendBroadcast(intent);
                }
            });
        } else if (item.getProgress() == 2) {
            // A plain tile gets no progress ring, check box, red dot or long press, whatever a
            // recycled holder carried before.
            if (layoutGravity == 0) {
                ((GridItemHolder) holder).root.setGravity(Gravity.LEFT);
            } else if (layoutGravity == 1) {
                ((GridItemHolder) holder).root.setGravity(Gravity.CENTER);
            } else {
                ((GridItemHolder) holder).root.setGravity(Gravity.RIGHT);
            }

            // A positive sortOrder is passed to load as a second argument; a zero or negative
            // value uses the one-argument load.
            if (item.sortOrder > 0) {
                ((GridItemHolder) holder).cover.load(item.description, item.sortOrder);
            } else {
                ((GridItemHolder) holder).cover.load(item.description);
            }
            ((GridItemHolder) holder).progress.setVisibility(View.GONE);
            ((GridItemHolder) holder).name.setText(item.lastChapter);
            ((GridItemHolder) holder).checkBox.setVisibility(View.INVISIBLE);
            ((GridItemHolder) holder).status.setText(item.chapterUrl);
            // Decoration runs after the default name and status are set, so the decorator sees and
            // may override those values.
            if (item.isDownloaded() && decorator != null) {
                decorator.decorate(((GridItemHolder) holder).root, ((GridItemHolder) holder).cover, ((GridItemHolder) holder).name, ((GridItemHolder) holder).status);
            }
            ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
            // A holder that showed a book before drops that book's long press.
            ((GridItemHolder) holder).root.setOnLongClickListener(null);
            ((GridItemHolder) holder).root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position given to the listener is the one captured at bind time.
                        listener.onCoverClick(ShelfGridAdapter.this, holder, position, ((GridItemHolder) holder).cover);
                    }
                }
            });
        } else {
            // Statistics are recorded on each bind of a book tile, so scrolling the same book back
            // into view records it again.
            StatisticsManager.getInstance().recordShelfBook(item.getDescription(), item.getCount());
            StatisticsManager.getInstance().recordShelfBookLabel(item.getDescription() + String.valueOf(item.getCount()));
            // The middle column here aligns TOP|CENTER instead of the plain CENTER used by the
            // other tile kinds.
            if (layoutGravity == 0) {
                ((GridItemHolder) holder).root.setGravity(Gravity.LEFT);
            } else if (layoutGravity == 1) {
                ((GridItemHolder) holder).root.setGravity(Gravity.TOP | Gravity.CENTER);
            } else {
                ((GridItemHolder) holder).root.setGravity(Gravity.RIGHT);
            }
            ((GridItemHolder) holder).status.setVisibility(View.VISIBLE);
            // An empty description loads with the R.drawable.bookbg fallback; otherwise sortOrder
            // decides as for plain tiles.
            if (TextUtils.isEmpty(item.description)) {
                ((GridItemHolder) holder).cover.load(item.description, R.drawable.bookbg);
            } else {
                if (item.sortOrder > 0) {
                    ((GridItemHolder) holder).cover.load(item.description, item.sortOrder);
                } else {
                    ((GridItemHolder) holder).cover.load(item.description);
                }
            }
            // A playIndex of -1 hides the progress ring; any other value is shown as progress.
            if (item.playIndex != -1) {
                ((GridItemHolder) holder).progress.setVisibility(View.VISIBLE);
                ((GridItemHolder) holder).progress.setProgress(item.playIndex);
            } else {
                ((GridItemHolder) holder).progress.setVisibility(View.GONE);
            }
            ((GridItemHolder) holder).name.setText(item.lastChapter);

            // hidden shows the update dot and the refresh text in place of the chapter count.
            if (item.hidden) {
                ((GridItemHolder) holder).redDot.setVisibility(View.VISIBLE);
                ((GridItemHolder) holder).status.setText(activity.getString(R.string.book_shelf_adapter_refresh));
            } else {
                ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
                int shownCount = 0;
                // getTitle() must parse as a decimal int, or parseInt throws; it acts as the
                // chapter total, and count is capped at it. Example: count 130 with title "120"
                // shows "120/120章", and count 45 shows "45/120章".
                if (item.count > Integer.parseInt(item.getTitle())) {
                    shownCount = Integer.parseInt(item.getTitle());
                } else {
                    shownCount = item.count;
                }
                ((GridItemHolder) holder).status.setText(String.valueOf(shownCount) + "/" + item.getTitle() + "章");
            }
            ((GridItemHolder) holder).root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // When BookShelfManager marks this book as updated, the dot is hidden and a
                    // new BookShelfList is written back with update false, the item's category and
                    // tag, and the parsed title as chapter sum. This runs before the edit-mode
                    // check, so it happens in both modes.
                    if (BookShelfManager.getBookShelf(item.getBookId()) != null && BookShelfManager.getBookShelf(item.getBookId()).isUpdate()) {
                        ((GridItemHolder) holder).redDot.setVisibility(View.GONE);
                        BookShelfList bookshelf = new BookShelfList();
                        bookshelf.setBookId(item.getBookId());
                        bookshelf.setChapterEndingName(item.getCategory());
                        bookshelf.setBookTag(item.getTag());
                        bookshelf.setChapterSum(Integer.valueOf(item.getTitle()));
                        bookshelf.setUpdate(false);
                        BookShelfManager.updateBookShelf(bookshelf);
                    }


                    // In edit mode the click flips checked and rebinds this position so the check
                    // box follows, then reports the new value; otherwise it is an ordinary item
                    // click.
                    if (editMode) {
                        item.checked = !item.checked;
                        notifyItemChanged(position);
                        if (listener != null) {
                            listener.onItemCheckedChanged(ShelfGridAdapter.this, holder, position, item.checked);
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(ShelfGridAdapter.this, holder, position);
                        }
                    }
                }
            });

            // The check box shows only in edit mode, where it mirrors item.checked; outside edit
            // mode it is GONE.
            if (editMode && getItemViewType(position) == 0 && item.progress != 2) {
                ((GridItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((GridItemHolder) holder).checkBox.setChecked(item.checked);
            } else {
                ((GridItemHolder) holder).checkBox.setVisibility(View.GONE);
            }

            ((GridItemHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onItemLongClick(ShelfGridAdapter.this, holder, position);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // run.
                    return true;
                }
            });
        }
    }

    /**
     * Holds the add tile's root, which bind aligns, shows or hides, and makes clickable.
     */
    class GridAddHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        View layout;

        public GridAddHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.nv_item_sg_add_root);
            layout = view.findViewById(R.id.nv_item_sg_add_layout);
        }
    }

    /**
     * Holds the child views of a book or plain tile, found once when the tile is inflated.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView name;
        BookView cover;
        TextView status;
        CheckBox checkBox;
        RoundProgressBar progress;

        View layout;
        ImageView redDot;

        public GridItemHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.nv_item_gl_root);
            layout = view.findViewById(R.id.nv_item_gl_layout);
            cover = (BookView) view.findViewById(R.id.nv_item_gl_img);
            name = (TextView) view.findViewById(R.id.nv_item_gl_name);
            status = (TextView) view.findViewById(R.id.nv_item_gl_status);
            checkBox = (CheckBox) view.findViewById(R.id.nv_checkbox);
            progress = (RoundProgressBar) view.findViewById(R.id.download_progress);
            redDot = (ImageView) view.findViewById(R.id.nv_item_gl_red_dot);
        }
    }

    /**
     * Walks every position and keeps items that are checked and pass isSelectable, so checked
     * flags left on add or plain tiles are ignored; returns a new list, which is empty when none
     * match.
     */
    public List<ModuleItem> getSelectedItems() {
        int count = getItemCount();
        List<ModuleItem> items = new ArrayList<ModuleItem>();

        for (int i = 0; i < count; ++i) {
            ModuleItem item = getItem(i);
            if (item.checked && isSelectable(i)) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Out-of-range or unselectable positions are ignored without error; otherwise the flag is set
     * and the whole list rebinds.
     */
    public void setItemChecked(int position, boolean checked) {
        int count = getItemCount();
        if ((position < 0 || position >= count) || !isSelectable(position)) {
            return;
        }

        ModuleItem item = getItem(position);
        item.checked = checked;
        notifyDataSetChanged();
    }

    /**
     * Marks every selectable item checked and rebinds the list; add and plain tiles are left as
     * they are.
     */
    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            if (isSelectable(i)) {
                getItem(i).checked = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears checked on selectable items only, then rebinds; setEditMode(false) relies on it.
     */
    public void deselectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            if (isSelectable(i)) {
                getItem(i).checked = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A position counts only if it is in range, is not the add tile, and its progress is not 2.
     */
    private boolean isSelectable(int position) {
        int count = getItemCount();
        if (position < 0 || position >= count) {
            return false;
        }

        ModuleItem item = getItem(position);
        return !item.selected && item.progress != 2;
    }

}

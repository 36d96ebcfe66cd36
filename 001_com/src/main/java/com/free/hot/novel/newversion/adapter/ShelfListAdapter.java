/*
 * Shows bookshelf items as rows in a vertical list, using the same three kinds as the grid shelf:
 * an add row for items with selected set, a plain row for items whose progress is 2, and a book
 * row for the rest. The add row broadcasts "to_book_city" through the activity. Plain rows pass
 * cover clicks to the ShelfItemListener and may be restyled by a ShelfItemDecorator. Book rows
 * show a cover, download progress, a reading-position line and an update-status line, plus a check
 * box in edit mode; the update dot comes from BookShelfManager at bind time. editMode and each
 * item's checked flag are the shared state: binding and clicks read them, and setEditMode and the
 * selection methods change them, skipping positions that isSelectable rejects.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ShelfListAdapter extends BaseRecyclerAdapter<ModuleItem, RecyclerView.ViewHolder> {

    /**
     * Optional; each callback is skipped when it is null.
     */
    private ShelfItemListener listener;
    /**
     * Optional; applied only to plain rows whose item reports isDownloaded().
     */
    private ShelfItemDecorator decorator;

    /**
     * Read while binding and on each click, so setEditMode rebinds the whole list after changing
     * it.
     */
    private boolean editMode;
    Activity activity;

    public ShelfListAdapter(Activity context) {
        this.activity = context;
    }

    public void setListener(ShelfItemListener listener) {
        this.listener = listener;
    }

    public void setDecorator(ShelfItemDecorator decorator) {
        this.decorator = decorator;
    }

    /**
     * Turning edit mode off clears checks through deselectAll first, so no selection survives;
     * that path notifies the list twice.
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
        // Type 1 is the add row and 0 every other item; onBindViewHolder casts by the same
        // selected flag.
        return item.selected ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_shelf_list, parent, false);
                holder = new ListItemHolder(view);
                break;
            // Any type other than 0 gets the add-row layout.
            default:
                View addTileView = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_shelf_list_add, parent, false);
                holder = new ListAddHolder(addTileView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final ModuleItem item = getItem(position);

        if (item.selected) {
            ((ListAddHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("to_book_city");
                    activity.sendBroadcast(intent);
                }
            });
            // The add row is hidden while editing and visible otherwise.
            if (editMode) {
                ((ListAddHolder) holder).root.setVisibility(View.GONE);
            } else {
                ((ListAddHolder) holder).root.setVisibility(View.VISIBLE);
            }
        } else if (item.getProgress() == 2) {
            // A positive sortOrder goes to load as a second argument. The plain row also drops the
            // progress ring, info line, check box, red dot and long press that a recycled holder
            // may carry.
            if (item.sortOrder > 0) {
                ((ListItemHolder) holder).cover.load(item.description, item.sortOrder);
            } else {
                ((ListItemHolder) holder).cover.load(item.description);
            }
            ((ListItemHolder) holder).progress.setVisibility(View.GONE);
            ((ListItemHolder) holder).name.setText(item.lastChapter);
            ((ListItemHolder) holder).info.setVisibility(View.INVISIBLE);
            ((ListItemHolder) holder).checkBox.setVisibility(View.GONE);
            ((ListItemHolder) holder).status.setText(item.chapterUrl);
            // Decoration runs after the default name and status are set, so it may override them.
            if (item.isDownloaded() && decorator != null) {
                decorator.decorate(((ListItemHolder) holder).root, ((ListItemHolder) holder).cover, ((ListItemHolder) holder).name, ((ListItemHolder) holder).status);
            }
            ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
            // A holder that showed a book before drops that book's long press.
            ((ListItemHolder) holder).root.setOnLongClickListener(null);
            ((ListItemHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCoverClick(ShelfListAdapter.this, holder, position, ((ListItemHolder) holder).cover);
                    }
                }
            });

        } else {
            // Recorded on every bind of a book row, so a row scrolled back into view is counted
            // again; the label joins description and count with fixed chapter wording.
            StatisticsManager.getInstance().recordShelfBook(item.getDescription(), item.getCount());
            StatisticsManager.getInstance().recordShelfBookLabel(item.getDescription()+"_第" + String.valueOf(item.getCount())+"章");
            ((ListItemHolder) holder).status.setVisibility(View.VISIBLE);
            ((ListItemHolder) holder).info.setVisibility(View.VISIBLE);
            // An empty description loads with the R.drawable.bookbg fallback; otherwise sortOrder
            // decides as for plain rows.
            if (TextUtils.isEmpty(item.description)) {
                ((ListItemHolder) holder).cover.load(item.description, R.drawable.bookbg);
            } else {
                if (item.sortOrder > 0) {
                    ((ListItemHolder) holder).cover.load(item.description, item.sortOrder);
                } else {
                    ((ListItemHolder) holder).cover.load(item.description);
                }
            }

            // A playIndex of -1 hides the progress ring; any other value is shown.
            if (item.playIndex != -1) {
                ((ListItemHolder) holder).progress.setVisibility(View.VISIBLE);
                ((ListItemHolder) holder).progress.setProgress(item.playIndex);
            } else {
                ((ListItemHolder) holder).progress.setVisibility(View.GONE);
            }


            String read = "";
            // getSubtitle() must not be null here. An empty string or the text "null" both mean no
            // reading record; otherwise the read-to prefix is joined with the subtitle.
            if (item.getSubtitle().equals("") || item.getSubtitle().equals("null")) {
                read = activity.getString(R.string.book_shelf_adapter_no_read_record);
            } else {
                read = activity.getString(R.string.book_shelf_adaoter_read_to)
                        + item.subtitle;
            }

            // A pending update in BookShelfManager shows the dot and replaces the reading line
            // with the refresh text. Unlike the grid shelf, which uses item.hidden, this dot
            // follows the stored shelf record.
            if (BookShelfManager.getBookShelf(item.getBookId()) != null && BookShelfManager.getBookShelf(item.getBookId()).isUpdate()) {
                ((ListItemHolder) holder).redDot.setVisibility(View.VISIBLE);
                read = activity.getString(R.string.book_shelf_adapter_refresh);
            } else {
                ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
            }
            ((ListItemHolder) holder).status.setText(read);


            String infoText = "";
            // The tag is compared with localized string resources. The loading value gives the
            // refresh-to prefix plus the category, and the finish value gives the already prefix
            // plus the category; any other or null tag leaves the line empty.
            if (item.getTag() != null && item.getTag().equals(activity.getString(R.string.book_shelf_adapter_is_loading))) {
                infoText = activity.getString(R.string.book_shelf_adapter_refresh_to) + item.getCategory();
            } else if (item.getTag() != null && item.getTag().equals(activity.getString(R.string.book_shelf_adapter_finish))) {
                infoText = activity.getString(R.string.book_shelf_adapter_alredy) + item.getCategory();
            }
            ((ListItemHolder) holder).info.setText(infoText);
            ((ListItemHolder) holder).name.setText(item.lastChapter);

            ((ListItemHolder) holder).root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on an updated book hides the dot and writes back a BookShelfList
                    // with update false. getTitle() must parse as an int for the chapter sum, or
                    // Integer.valueOf throws. This runs before the edit-mode branch.
                    if (BookShelfManager.getBookShelf(item.getBookId()) != null && BookShelfManager.getBookShelf(item.getBookId()).isUpdate()) {
                        ((ListItemHolder) holder).redDot.setVisibility(View.GONE);
                        BookShelfList bookshelf = new BookShelfList();
                        bookshelf.setBookId(item.getBookId());
                        bookshelf.setChapterEndingName(item.getCategory());
                        bookshelf.setBookTag(item.getTag());
                        bookshelf.setUpdate(false);
                        bookshelf.setChapterSum(Integer.valueOf(item.getTitle()));
                        BookShelfManager.updateBookShelf(bookshelf);
                    }
                    // In edit mode the click flips checked, rebinds this row so the check box
                    // matches, and reports the new value; otherwise it is a normal item click.
                    if (editMode) {
                        item.checked = !item.checked;
                        notifyItemChanged(position);
                        if (listener != null) {
                            listener.onItemCheckedChanged(ShelfListAdapter.this, holder, position, item.checked);
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(ShelfListAdapter.this, holder, position);
                        }
                    }
                }
            });

            // The check box appears only in edit mode, where it mirrors item.checked.
            if (editMode && getItemViewType(position) == 0 && item.progress != 2) {
                ((ListItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((ListItemHolder) holder).checkBox.setChecked(item.checked);
            } else {
                ((ListItemHolder) holder).checkBox.setVisibility(View.GONE);
            }

            ((ListItemHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onItemLongClick(ShelfListAdapter.this, holder, position);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    /**
     * Holds the add row's root, the only view that bind touches.
     */
    class ListAddHolder extends RecyclerView.ViewHolder {
        LinearLayout root;

        public ListAddHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.nv_item_sl_add_root);
        }
    }

    /**
     * Holds the child views of a book or plain row, found once at inflation.
     */
    class ListItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        BookView cover;
        TextView info;
        TextView name;
        TextView status;
        CheckBox checkBox;
        RoundProgressBar progress;
        ImageView redDot;

        public ListItemHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.nv_item_sl_root);
            cover = (BookView) view.findViewById(R.id.nv_item_sl_img);
            name = (TextView) view.findViewById(R.id.nv_item_sl_name);
            info = (TextView) view.findViewById(R.id.nv_item_sl_info);
            status = (TextView) view.findViewById(R.id.nv_item_sl_status);
            checkBox = (CheckBox) view.findViewById(R.id.nv_checkbox);
            redDot = (ImageView) view.findViewById(R.id.nv_item_red_dot);
            progress = (RoundProgressBar) view.findViewById(R.id.download_progress);
        }
    }

    /**
     * Keeps checked items that pass isSelectable, in adapter order, in a new list that is empty
     * when nothing matches.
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
     * Does nothing for out-of-range or unselectable positions; otherwise sets the flag and rebinds
     * everything.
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
     * Checks every selectable item, skipping the add row and plain rows, then rebinds.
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
     * Unchecks selectable items only, so a checked flag on an add or plain row stays.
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
     * True only for an in-range position whose item is not the add row and whose progress is not
     * 2.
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

/*
 * Lists reading-history entries from a shared item list, showing cover, name, chapter and
 * last-read time per row. A tap sends a book to BookNavigator and a joke to the joke reader by
 * explicit component. The delete button only reports the entry to the OnDeleteListener and removes
 * nothing itself. isJoke and jokeId are the two hooks a subclass overrides to read the same rows
 * from items laid out differently.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.util.BookNavigator;
import com.zh.base.module.ModuleItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the reading history (items made by ReadHistoryManager.toModuleItem: type 0 book, 3
 * joke in clickType, the joke id in extra). A tap reopens the book in the reader or the joke in the
 * joke reader where the user left it; the delete button asks the OnDeleteListener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    /**
     * The reader is named by class name, so this adapter needs no compile-time reference to it;
     * the component is resolved in the context's own package.
     */
    private static final String JOKE_READER = "com.zh.joke.activities.JokeReaderActivity";
    /**
     * Only click type 0 is a book; every other click type is opened as a joke.
     */
    private static final int TYPE_BOOK = 0;

    /**
     * Told which entry the user wants removed; the entry stays until the listener removes it.
     */
    public interface OnDeleteListener {
        void onItemDelete(long bookId, String bookName, int type);
    }

    protected final Context context;
    /**
     * Held by reference, not copied: the caller owns the list and must notify the adapter after
     * changing it.
     */
    private final List<ModuleItem> items;
    private OnDeleteListener onDeleteListener;
    /**
     * Each adapter has its own formatter, created once and used for every row. Times come out in
     * the device's time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public HistoryAdapter(Context context, List<ModuleItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Without one the rows have no delete button. */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.nv_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final ModuleItem item = items.get(position);
        holder.cover.load(item.getIconUrl(), R.drawable.bookbg);
        holder.name.setText(item.getName());
        // With no chapter name, the chapter index goes into a format string chosen by joke or
        // book, e.g. index 12 gives the book text with 12 filled in. A name that is present is
        // trimmed of surrounding spaces.
        holder.chapter.setText(TextUtils.isEmpty(item.getChapterName())
                ? context.getString(isJoke(item) ? R.string.hist_joke_chapter : R.string.hist_book_chapter, item.getChapterIndex())
                : item.getChapterName().trim());
        // getUpdateTime is read as epoch milliseconds.
        holder.time.setText(timeFormat.format(new Date(item.getUpdateTime())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        // A holder is reused across rows, so visibility is set on every bind. With no listener the
        // button is gone, so its click handler below cannot fire.
        holder.delete.setVisibility(onDeleteListener == null ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's click type goes along, so the listener can tell a book from a joke.
                onDeleteListener.onItemDelete(item.getBookId(), item.getName(), item.returnClickType());
            }
        });
    }

    /** A book opens in the reader at the chapter reached, a joke in the joke reader. */
    private void open(ModuleItem item) {
        if (!isJoke(item)) {
            // The context must be an Activity here, or the cast throws.
            BookNavigator.open((Activity) context, item, "history");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, JOKE_READER));
        // The joke reader reads these three extras; the chapter index is where the user left off.
        intent.putExtra("JOKE_ID", jokeId(item));
        intent.putExtra("JOKE_CHAPTER_ID", item.getChapterIndex());
        intent.putExtra("JOKE_NAME", item.getName());
        context.startActivity(intent);
    }

    /**
     * Protected so a subclass whose items mark jokes differently can override it; open() and the
     * chapter fallback both use it.
     */
    protected boolean isJoke(ModuleItem item) {
        return item.returnClickType() != TYPE_BOOK;
    }

    protected String jokeId(ModuleItem item) {
        return item.getExtra();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        final BookView cover;
        final TextView name;
        final TextView chapter;
        final TextView time;
        final View delete;

        HistoryHolder(View view) {
            super(view);
            cover = (BookView) view.findViewById(R.id.nvih_cover);
            name = (TextView) view.findViewById(R.id.nvih_name);
            chapter = (TextView) view.findViewById(R.id.nvih_chapter);
            time = (TextView) view.findViewById(R.id.nvih_time);
            delete = view.findViewById(R.id.nvih_delete);
        }
    }
}

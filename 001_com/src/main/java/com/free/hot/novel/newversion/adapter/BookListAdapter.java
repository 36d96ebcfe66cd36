/*
 * Shows a list of ModuleItem rows in a RecyclerView: an item whose selected flag is set is drawn
 * as a footer row, and every other item as a book row. The footer's text comes from footerState,
 * which setLoading, setError and setComplete change before rebinding the last position, so the
 * footer row has to be the final item for its text to refresh. Book rows for which isDownloaded()
 * is true get a fixed promotion label, report show and click to the item's own listener, and have
 * their clicks recorded in StatisticsManager. Other book rows open through
 * BookCityOnClickDispatcher when clicked. A click on the footer while footerState holds the error
 * value posts the retry Runnable given to the constructor.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;

/**
 * 书籍列表展示
 */
public class BookListAdapter extends BaseRecyclerAdapter<ModuleItem, RecyclerView.ViewHolder> {

    /**
     * The setters in this class only ever set footerState to one of these three values;
     * onBindViewHolder maps each to a string resource, and the click handler acts only on the
     * error value.
     */
    public static final int FOOTER_STATE_LODING = 110;

    public static final int FOOTER_STATE_ERROR = 120;

    public static final int FOOTER_STATE_COMPLETE = 130;

    /**
     * Each BookListAdapter has its own footer state, set by its setLoading, setError and
     * setComplete.
     */
    public int footerState = FOOTER_STATE_LODING;

    /**
     * The click listener keeps the activity for dispatching book rows, and posts retry only on an
     * error-state click; a null retry makes that click do nothing.
     */
    public BookListAdapter(final Activity activity,final Runnable retry) {
        this.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {

            @Override
            public void onItemClick(View view, int position, RecyclerView.ViewHolder holder) {
                // A null item ignores the click, unlike getItemViewType and onBindViewHolder,
                // which use the item without checking.
                ModuleItem item = getItem(position);
                if(item != null){
                    // Footer and downloaded rows never dispatch. In the loading state, and in the
                    // complete state, which has no case, the click does nothing; only the error
                    // state posts retry.
                    if(item.selected || item.isDownloaded()){
                        switch (footerState) {
                            case FOOTER_STATE_LODING:
                                //do nothing
                                break;
                            case FOOTER_STATE_ERROR:
                                if(retry != null){
                                    ApplicationInfo.getInstance().post(retry);
                                }
                                break;
                        }
                    }else{
                        BookCityOnClickDispatcher.dispatch(activity, item);
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        ModuleItem item = getItem(position);

        // View type 1 marks a footer and 0 a book row; onCreateViewHolder picks the holder from it
        // and onBindViewHolder casts by item.selected, so both must agree with this mapping.
        return item.selected ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_book_list, parent, false);
                holder = new BookHolder(view);
                break;
            // Any type other than 0 gets the footer layout.
            default:
                View footerView = LayoutInflater.from(ApplicationInfo.getInstance()).inflate(R.layout.nv_item_book_list_footer, parent, false);
                holder = new FooterHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final  ModuleItem item = getItem(position);

        // The footer text follows this adapter's footerState. A value outside the three constants
        // sets no text, so a recycled footer keeps whatever it showed before.
        if(item.selected){
            switch (footerState) {
                case FOOTER_STATE_LODING:
                    ((FooterHolder) holder).text.setText(ApplicationInfo.getInstance().getResources().getString(R.string.footer_loading));
                    break;
                case FOOTER_STATE_ERROR:
                    ((FooterHolder) holder).text.setText(ApplicationInfo.getInstance().getResources().getString(R.string.footer_error));
                    break;
                case FOOTER_STATE_COMPLETE:
                    ((FooterHolder) holder).text.setText(ApplicationInfo.getInstance().getResources().getString(R.string.footer_complete));
                    break;
            }
        }else{
            // A downloaded item fills the row from item fields like a book, but sets a fixed
            // category label, hides the author and hands the row root to the item's listener.
            if(item.isDownloaded()){
                ((BookHolder) holder).cover.load(item.description);
                ((BookHolder) holder).name.setText(item.lastChapter);
                ((BookHolder) holder).category.setVisibility(View.VISIBLE);
                ((BookHolder) holder).category.setText("推广");
                ((BookHolder) holder).description.setText(Html.fromHtml(item.chapterUrl));
                // onShow runs on every bind, so a row scrolled off and back is reported again.
                item.getListener().onShow(((BookHolder) holder).root);
                ((BookHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.getListener().onClick(((BookHolder)holder).root);
                        // The click goes to the item's listener first and is then counted under
                        // the "booklist" key.
                        StatisticsManager.getInstance().recordAdClick("booklist");
                    }
                });
                ((BookHolder) holder).author.setVisibility(View.INVISIBLE);
            }else{
                ((BookHolder) holder).cover.load(item.description, R.drawable.bookbg);
                ((BookHolder) holder).name.setText(item.lastChapter);
                // Category and its divider appear only when path, the category text, is
                // non-empty. chapterUrl is rendered as HTML into the description.
                if(TextUtils.isEmpty(item.path)){
                    ((BookHolder) holder).divider.setVisibility(View.GONE);
                    ((BookHolder) holder).category.setVisibility(View.GONE);
                }else{
                    ((BookHolder) holder).divider.setVisibility(View.VISIBLE);
                    ((BookHolder) holder).category.setVisibility(View.VISIBLE);
                    ((BookHolder) holder).category.setText(item.path);
                }
                ((BookHolder) holder).author.setText(item.source);
                ((BookHolder) holder).description.setText(Html.fromHtml(item.chapterUrl));
                ((BookHolder) holder).author.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置正在请求数据
     */
    public void setLoading() {
        // Only the last position is rebound. With no items nothing is notified, but the new state
        // is still stored and used by the next bind. Example: with 21 items, position 20 is
        // refreshed.
        footerState = FOOTER_STATE_LODING;
        if (this.getItemCount() >=1) {
            this.notifyItemChanged(this.getItemCount()-1);
        }
    }

    /**
     * 设置请求出错
     */
    public void setError() {
        // Same single-row refresh as setLoading; while this state holds, a footer click posts
        // retry.
        footerState = FOOTER_STATE_ERROR;
        if (this.getItemCount() >=1) {
            this.notifyItemChanged(this.getItemCount()-1);
        }
    }

    /**
     * 设置请求已完成
     */
    public void setComplete() {
        // Same single-row refresh as setLoading; the complete state has no click action.
        footerState = FOOTER_STATE_COMPLETE;
        if (this.getItemCount() >=1) {
            this.notifyItemChanged(this.getItemCount()-1);
        }
    }

    /**
     * Holds the book row's child views, looked up once per inflated row so binding does not search
     * the layout again.
     */
    class BookHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView category;
        TextView author;
        BookView cover;
        TextView description;
        RelativeLayout root;
        View divider;

        public BookHolder(View view){
            super(view);
            root = (RelativeLayout)view.findViewById(R.id.root);
            cover = (BookView)view.findViewById(R.id.nv_item_bl_img);
            name = (TextView)view.findViewById(R.id.nv_item_bl_name);
            author = (TextView)view.findViewById(R.id.nv_item_bl_author);
            category = (TextView)view.findViewById(R.id.nv_item_bl_category);
            divider = view.findViewById(R.id.nv_item_bl_category_divider);
            description = (TextView)view.findViewById(R.id.nv_item_bl_des);
        }
    }

    /**
     * Holds the footer's single text view, whose text onBindViewHolder sets from footerState.
     */
    class FooterHolder extends RecyclerView.ViewHolder{
        TextView text;
        public FooterHolder(View view){
            super(view);
            text = (TextView)view.findViewById(R.id.nv_item_bl_footer_tv);
        }
    }
}

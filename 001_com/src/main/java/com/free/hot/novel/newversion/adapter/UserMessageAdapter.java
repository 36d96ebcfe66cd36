/*
 * Fills a RecyclerView with the user's own page: a header showing name, avatar, gender and phone
 * state, tappable menu rows, and "deliver" rows that only come from their layout. getItemViewType
 * takes each item's type (0, 1 or 2) as the view type, and onCreateViewHolder inflates the
 * matching layout. Header and menu taps pass the item's key to handleItemClick, which starts an
 * activity, opens a dialog or shows the rate prompt. The header reads everything from UserSession
 * at bind time rather than from the item.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.session.UserSession;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.activity.FeedbackActivity;
import com.free.hot.novel.newversion.activity.ReadHistoryActivity;
import com.free.hot.novel.newversion.activity.SettingActivity;
import com.free.hot.novel.newversion.activity.UserInfoActivity;
import com.free.hot.novel.newversion.adapter.model.UserMessageItem;
import com.free.hot.novel.newversion.util.CacheManager;
import com.free.hot.novel.newversion.util.ImageLoader;
import com.zh.base.dialog.CacheClearDialog;
import com.zh.base.dialog.DialogEvents;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.manager.AppRateManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.base.util.listener.ClickListener;

import java.util.List;

public class UserMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate strings, show toasts and start activities. The header's arrow casts it to
     * Activity to finish it.
     */
    private Context context;
    private List<UserMessageItem> items;

    /**
     * The list is stored by reference and read on each bind, so item types and keys come straight
     * from the caller's list.
     */
    public UserMessageAdapter(Context context, List<UserMessageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for a viewType other than 0, 1 or 2, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nv_item_user_message_deliver, parent, false);
            holder = new DeliverViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Deliver rows fall through both instanceof checks below, so nothing on them is bound.
        final UserMessageItem item = items.get(position);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            viewHolder.iconView.setImageResource(item.getIconRes());
            viewHolder.summaryView.setText(item.getTitle());

            viewHolder.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    handleItemClick(item.getKey());
                }
            });
        }

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Shows the nickname, or the account name when the nickname is empty.
            viewHolder.nameView.setText(StringUtils.isEmpty(UserSession.getInstance().getNickName())?UserSession.getInstance().getAccountName():UserSession.getInstance().getNickName());
            // The phone counts as unbound when it is the literal text "null" or equals the
            // placeholder string resource. In that case the bind-phone prompt is shown and the
            // edit icon is hidden.
            if(UserSession.getInstance().getPhone().equals("null") || UserSession.getInstance().getPhone().equals(context.getString(R.string.user_message_reading_phone))) {
                //未绑定手机号码的情况
                viewHolder.telView.setText(context.getString(R.string.user_message_reading_bindphone));
                viewHolder.editView.setVisibility(View.GONE);
            } else{
                viewHolder.telView.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
            }
            ImageLoader.display(viewHolder.headerView, UserSession.getInstance().getAvatarUrl());

            viewHolder.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    handleItemClick(item.getKey());
                }
            });
            // The sex icon is made visible first because a recycled header may have hidden it. It
            // is hidden again when the gender is neither value.
            viewHolder.sexView.setVisibility(View.VISIBLE);
            if(UserSession.getInstance().getGender().equals("男")){
                viewHolder.sexView.setImageResource(R.drawable.ic_boy);
            } else if(UserSession.getInstance().getGender().equals("女")){
                viewHolder.sexView.setImageResource(R.drawable.btn_girl);
            } else{
                viewHolder.sexView.setVisibility(View.GONE);
            }


            viewHolder.telView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Tapping the phone text opens the bind screen directly, with no network
                    // check.
                    context.startActivity(new Intent(context, BindPhoneActivity.class));
                }
            });

            viewHolder.arrowView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    ((Activity)context).finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0, 1 and 2 pass through unchanged, and any other type falls back to 0, the header
        // layout. For example, type 5 is drawn as a header.
        return items.get(position).getType() == 0
                ? 0 : items.get(position).getType() == 1 ? 1 : items.get(position).getType() == 2 ? 2:0;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootLayout;
        public ImageView iconView;
        public TextView summaryView;
        public ImageView arrowView;

        public ItemViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.root);
            iconView = view.findViewById(R.id.icon_iv);
            summaryView = view.findViewById(R.id.summary_tv);
            arrowView = view.findViewById(R.id.arrow_iv);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView arrowView;
        public TextView nameView;
        public ViewGroup rootLayout;
        public ImageView sexView;
        public TextView telView;
        public ImageView headerView;
        public ImageView editView;

        public HeaderViewHolder(View view) {
            super(view);

            arrowView = view.findViewById(R.id.arrow_iv);
            nameView = view.findViewById(R.id.name_tv);
            rootLayout = view.findViewById(R.id.root);
            sexView = view.findViewById(R.id.sex_iv);
            telView = view.findViewById(R.id.tel_tv);
            headerView = view.findViewById(R.id.header_iv);
            editView =  view.findViewById(R.id.edit_iv);
        }
    }

    private class DeliverViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout deliverLayout;

        public DeliverViewHolder(View view){
            super(view);
            deliverLayout = view.findViewById(R.id.deliver);
        }
    }

    // 处理列表条目点击事件
    private void handleItemClick(String key) {
        // A key with no matching case does nothing. Most cases record a page event, but "clean"
        // records one only after the dialog is confirmed.
        switch (key) {
            case "header":
                context.startActivity(new Intent(context, UserInfoActivity.class));
                StatisticsManager.getInstance().recordPageEvent("个人中心");
                break;
            case "history":
                context.startActivity(new Intent(context, ReadHistoryActivity.class));
                StatisticsManager.getInstance().recordPageEvent("阅读历史");
                break;
            case "clean":
                // The factory is asked for dialog 11, and the result is cast to CacheClearDialog.
                final CacheClearDialog cacheDialog = (CacheClearDialog)DialogFactory.createDialog(11);
                cacheDialog.attach(context);
                cacheDialog.getEvents().setListener(new DialogEvents.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        Toast.makeText(context,
                                context
                                        .getString(R.string.toast_setting_clean_start_cache),
                                Toast.LENGTH_SHORT).show();
                        // Confirming only sets the flag in CacheManager; the toast is shown before
                        // that, and cancelling changes nothing.
                        CacheManager.setCacheCleared(true);
                        // 记录清除缓存行为
                        StatisticsManager.getInstance().recordPageEvent("清除缓存");
                    }
                });
                cacheDialog.show();
                break;
            case "feedback":
                StatisticsManager.getInstance().recordPageEvent("用户反馈");
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                // The extra tells FeedbackActivity that it was opened from "setting".
                feedbackIntent.putExtra("from_activity", "setting");
                context.startActivity(feedbackIntent);
                break;
            case "rate":
                StatisticsManager.getInstance().recordPageEvent("五星好评");
                AppRateManager.showRate(context);
                break;
            case "setting":
                StatisticsManager.getInstance().recordPageEvent("更多设置");
                context.startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }
}

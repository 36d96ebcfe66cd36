/*
 * Shows the account's editable fields as a RecyclerView list and turns a tap on a row into an
 * action. Depending on the row, that action opens the bind-phone or change-password screen, or a
 * dialog that edits the nickname, sex, age or avatar. onBindViewHolder picks which views a row
 * shows by the item's key string, and handleMenuClick switches on the same strings, so the two
 * must stay in step. Each profile edit sends the whole profile to AccountClient.updateProfile and
 * fills every unchanged field from PrefsManager. On success it writes the new value back to
 * PrefsManager and posts a UserInfoEvent on EventBus.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.session.UserSession;
import com.free.hot.accountsystem.utils.DimensionUtils;
import com.free.hot.accountsystem.utils.UrlUtils;
import com.free.hot.accountsystem.utils.ValidationUtils;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.activity.ChangePasswordActivity;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.adapter.model.UserInfoItem;
import com.free.hot.novel.newversion.ui.dialog.ChooseHeadDialog;
import com.free.hot.novel.newversion.util.ImageLoader;
import com.zh.base.dialog.AgeDialog;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.InputDialog;
import com.zh.base.dialog.InputDialogEvents;
import com.zh.base.dialog.OptionDialogEvents;
import com.zh.base.dialog.SexDialog;
import com.zh.base.event.UserInfoEvent;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.base.util.listener.ClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, show toasts and start activities, and cast to Activity by the dialog
     * paths and their callbacks, so those paths need an Activity here.
     */
    private Context context;

    /**
     * Holds only the avatar dialog opened most recently, so that dismissHeadDialog can close it.
     * It stays null until the avatar row is tapped while online.
     */
    private ChooseHeadDialog chooseHeadDialog;

    /**
     * Holder for every non-footer row; onBindViewHolder switches the icon, info text, arrow and
     * red dot on or off per item key.
     */
    class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView; // 头像
        TextView infoView; // 标题
        ImageView arrowView; // 箭头
        RelativeLayout itemLayout;
        ImageView redDotView; // 红点

        public UserInfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_tv);
            iconView = view.findViewById(R.id.icon_iv);
            infoView = view.findViewById(R.id.info_tv);
            arrowView = view.findViewById(R.id.arrow_iv);
            itemLayout = view.findViewById(R.id.item_rl);
            redDotView = view.findViewById(R.id.red_dot);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * The footer has no data of its own; its only job is to trigger footerClickAction.
         */
        public FooterViewHolder(View view) {
            super(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Posting to the main handler queues the action to run after the current click
                    // dispatch returns, rather than running it inside the listener.
                    ApplicationInfo.getMainHandler().post(footerClickAction);
                }
            });
        }
    }

    /**
     * Supplied by the caller through the constructor and run on each footer tap.
     */
    private Runnable footerClickAction;

    /**
     * The two values are only compared with each other, so any two distinct ints would do.
     */
    private static final int TYPE_FOOTER = 1001;
    private static final int TYPE_NORMAL = 1002;

    /**
     * The caller's list is stored by reference, so the caller's later changes to it show up once
     * the adapter is notified.
     */
    private List<UserInfoItem> items;

    public UserInfoAdapter(List<UserInfoItem> items, Context context, Runnable action) {
        this.items = items;
        this.footerClickAction = action;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position becomes the footer only when it is not position 0. With 5 items,
        // position 4 gives TYPE_FOOTER. A one-item list stays TYPE_NORMAL, so a lone item is never
        // taken for the footer.
        return position == getItemCount() - 1 && position > 0 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        // The view type from getItemViewType decides both the layout and the holder class.
        if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(context).inflate(R.layout.nv_item_userinfo_footer,
                    parent, false);
            holder = new FooterViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.nv_item_userinfo,
                    parent, false);
            holder = new UserInfoViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Items flagged hidden are skipped entirely: no view changes and no click listener is
        // attached.
        final UserInfoItem item = items.get(position);
        if(!item.hidden) {
            // Every branch sets the visibility of all four toggled views, the arrow, icon, info
            // text and red dot, because a recycled holder keeps whatever the previous item left.
            if (item.getKey().equals("userIcon")) {
                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.INVISIBLE);
                ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                // With an empty icon string nothing is loaded, and the view keeps whatever image
                // it already had.
                if (!item.getIcon().equals("")) {
                    ImageLoader.display(item.getIcon(), ((UserInfoViewHolder) holder).iconView);
                }
                // The avatar row gets a fixed height of 72dp at full width, taller than the other
                // rows need, to fit the image.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dp(72));
                ((UserInfoViewHolder) holder).itemLayout.setLayoutParams(p);
            } else if (item.getKey().equals("userName")) {
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.GONE);
                ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                ((UserInfoViewHolder) holder).infoView.setText(item.getTitle());
                // The arrow is GONE on this row, so the info text is pinned to the parent's right
                // edge, centred vertically, with a 12dp right margin in the arrow's place.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0, 0, DimensionUtils.dp(12), 0);
                ((UserInfoViewHolder) holder).infoView.setLayoutParams(params);
            } else if(item.getKey().equals("userTel")){
                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                // The red dot on the phone row needs two things: the USER_IS_SHOW_RED_DOT flag,
                // which is true when never stored, and no valid phone bound in the session.
                if (PrefsManager.getInstance().getBoolean("USER_IS_SHOW_RED_DOT", true) && !ValidationUtils.isValidPhone(UserSession.getInstance().getPhone())){
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.VISIBLE);
                } else {
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                }
                ((UserInfoViewHolder) holder).infoView.setText(item.getTitle());
            } else if(item.getKey().equals("userSex")){

                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                ((UserInfoViewHolder) holder).infoView.setText(item.getTitle());
            } else if(item.getKey().equals("userAge")){

                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                ((UserInfoViewHolder) holder).infoView.setText(item.getTitle());
            } else {
                ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                ((UserInfoViewHolder) holder).infoView.setText(item.getTitle());
            }
            ((UserInfoViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                // The row's key is the only thing passed on, so
                                                                                // handleMenuClick relies on the same key strings
                                                                                // used above.
                                                                                handleMenuClick(item.getKey());
                                                                            }
                                                                        }
            );
            ((UserInfoViewHolder) holder).titleView.setText(item.getSummary());
        }

    }


    /**
     * Each known key first records a statistics event and then, for most keys, refuses with a
     * toast when offline before opening a screen or dialog. Unknown keys do nothing.
     */
    private void handleMenuClick(String key){
        switch (key){
            case "userTel":
                // The event is recorded before any check, so the tap counts even when the phone is
                // already bound or the device is offline.
                StatisticsManager.getInstance().recordEvent("绑定手机");
                // This reads the PHONE_NUMBER preference, whereas the red dot in onBindViewHolder
                // checks the phone held by UserSession.
                if(ValidationUtils.isValidPhone(PrefsManager.getInstance().getString("PHONE_NUMBER", ""))){
                    Toast.makeText(context, "您已经绑定了手机号码！",
                            Toast.LENGTH_SHORT).show();
                } else{
                    if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                        Toast.makeText(context, R.string.not_network,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, BindPhoneActivity.class);
                    context.startActivity(intent);

                }
                break;
            case "userPassword":
                StatisticsManager.getInstance().recordEvent("修改密码");
                // The network check comes before the screen opens, so offline taps end with a
                // toast and nothing else.
                if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                context.startActivity(intent);

                break;
            case "userName":
                StatisticsManager.getInstance().recordEvent("我的账号");
                // The account-name row only records the event and opens nothing.
                break;
            case "nickName":
                StatisticsManager.getInstance().recordEvent("修改昵称");
                if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showNicknameDialog();
                break;
            case "userSex":
                StatisticsManager.getInstance().recordEvent("修改性别");
                if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showSexDialog();
                break;
            case "userAge":
                StatisticsManager.getInstance().recordEvent("修改年龄");
                if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showAgeDialog();
                break;
            case "userIcon":
                StatisticsManager.getInstance().recordEvent("修改头像");
                if (!NetworkChecker.isConnected("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new dialog is built on every tap, and it replaces the one kept in the field.
                chooseHeadDialog = new ChooseHeadDialog(context);
                chooseHeadDialog.show();
                break;
        }
    }

    private void showNicknameDialog() {
        // The factory is asked for dialog 5, and the result is cast to InputDialog.
        final InputDialog nicknameDialog = (InputDialog) DialogFactory
                .createDialog(5);
        nicknameDialog.attach(context);
        nicknameDialog.getEvents().setListener(new InputDialogEvents.DialogCallback() {

            @Override
            public void onConfirm() {
                // Only the space character is removed, from anywhere in the text: " a b " becomes
                // "ab". Other whitespace is kept.
                final String nickname = nicknameDialog
                        .getEvents().getInputView().getText()
                        .toString().replace(" ", "");
                // Length is checked before emptiness. A 13-character name gets the length toast,
                // while an all-space entry is stripped to "" and gets the not-right toast.
                if (nickname.length() > 12) {
                    Toast.makeText(context, R.string.nickname_length_not_enough,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(nickname)) {
                    Toast.makeText(context, R.string.nickname_not_right,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The rest of the profile is resent unchanged from preferences: the stored avatar
                // URL passed through UrlUtils.resolveUrl, sex (default ""), and age (default 0).
                // Only the nickname is new.
                AccountClient.getInstance(context).updateProfile(
                        UrlUtils.resolveUrl(PrefsManager.getInstance().getString(
                                "USER_IMG_URL", "")),
                        nickname,
                        PrefsManager.getInstance().getString("USER_SEX",""),
                        PrefsManager.getInstance().getInt("USER_AGE",0),
                        new LoginCallback() {
                            @Override
                            public void onSuccess() {
                                // The preference changes only after the server accepts the update,
                                // and the posted UserInfoEvent lets subscribers refresh what they
                                // show.
                                PrefsManager.getInstance().putString("NICK_NAME", nickname);
                                EventBus.getDefault().post(
                                        new UserInfoEvent());
                            }

                            @Override
                            public void onError(final String error) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty error string falls back to the generic
                                        // network-exception text; any other string is shown as it
                                        // is.
                                        if (error.equals("")) {
                                            Toast.makeText(context,
                                                    context.getString(R.string.not_network_excption),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context,
                                                    error, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });
                            }


                            @Override
                            public void onRelogin() {
                                // The session is logged out first. The toast is then queued on the
                                // UI thread, the login screen is started, and the current activity
                                // is finished.
                                UserSession.getInstance().logout();
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,R.string.re_login_tips,Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                ((Activity)context).finish();
                            }
                        });
            }
            @Override
            public void onCancel() {

            }
        });
        // The listener is set before show, so a confirm can never find it missing.
        nicknameDialog.show();
    }

    /**
     * Safe to call before any avatar dialog exists, since it checks the field for null.
     */
    public void dismissHeadDialog() {
        if(chooseHeadDialog != null){
            chooseHeadDialog.dismiss();
        }
    }

    private void showSexDialog(){
        final SexDialog sexDialog =
                (SexDialog)DialogFactory.createDialog(7);
        sexDialog.attach(context);

        sexDialog.getEvents().setListener(new OptionDialogEvents.OptionSelectListener() {

            @Override
            public void onOptionSelected(int option) {
                // Option 0 sends "1" and option 1 sends "0"; any other option sends nothing.
                switch(option){
                    case 0:
                        updateSex((Activity)context,"1");
                        break;
                    case 1:
                        updateSex((Activity)context,"0");
                        break;
                    default:
                        break;
                }
            }
        });
        sexDialog.show();
    }

    /**
     * Resends the stored avatar URL, nickname and age together with the chosen sex value, and
     * saves USER_SEX only once the update succeeds.
     */
    private void  updateSex(final Activity activity,final String sex){
        AccountClient.getInstance(activity).updateProfile(
                UrlUtils.resolveUrl(PrefsManager.getInstance().getString(
                        "USER_IMG_URL", "")),
                PrefsManager.getInstance().getString("NICK_NAME",""),
                sex,
                PrefsManager.getInstance().getInt("USER_AGE",0),
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // The preference is written inside onSuccess, so a failed update leaves
                        // the stored sex as it was.
                        PrefsManager.getInstance().putString("USER_SEX",sex);
                        EventBus.getDefault().post(
                                new UserInfoEvent());
                    }

                    @Override
                    public void onError(final String error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error.equals("")) {
                                    Toast.makeText(activity,
                                            activity.getString(R.string.not_network_excption),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity,
                                            error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }


                    @Override
                    public void onRelogin() {
                        UserSession.getInstance().logout();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,R.string.re_login_tips,Toast.LENGTH_SHORT).show();
                            }
                        });
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        // Finishing the activity that called this takes the user off the edit
                        // screen, leaving the login screen started just before.
                        activity.finish();
                    }

                });
    }

    private void showAgeDialog(){
        final AgeDialog ageDialog =
                (AgeDialog)DialogFactory.createDialog(6);
        ageDialog.attach(context);
        ageDialog.getEvents().setListener(new OptionDialogEvents.OptionSelectListener() {

            @Override
            public void onOptionSelected(int option) {
                // The option index maps to a fixed age: 0 gives 12, 1 gives 23 and 2 gives 31. Any
                // other index sends no update.
                switch(option){
                    case 0:
                        updateAge((Activity)context,12);
                        break;
                    case 1:
                        updateAge((Activity)context,23);
                        break;
                    case 2:
                        updateAge((Activity)context,31);
                        break;
                    default:
                        break;
                }
            }
        });
        ageDialog.show();
    }

    private void updateAge(final Activity activity, final int age) {
        // The other profile fields are read into locals before the request, so the update carries
        // their values from this moment.
        final String imageUrl = UrlUtils.resolveUrl(PrefsManager.getInstance().getString(
                "USER_IMG_URL", ""));
        final String nickName = PrefsManager.getInstance().getString("NICK_NAME", "");
        final String userSex = PrefsManager.getInstance().getString(
                "USER_SEX","");
        AccountClient.getInstance(activity).updateProfile(
                imageUrl,
                nickName,
                userSex,
                age,
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // USER_AGE is stored as an int, which matches the getInt read that the
                        // other update paths use.
                        PrefsManager.getInstance().putInt("USER_AGE",age);
                        EventBus.getDefault().post(
                                new UserInfoEvent());
                    }

                    @Override
                    public void onError(final String error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error.equals("")) {
                                    Toast.makeText(activity,
                                            activity.getString(R.string.not_network_excption),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity,
                                            error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }
                    @Override
                    public void onRelogin() {
                        UserSession.getInstance().logout();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,R.string.re_login_tips,Toast.LENGTH_SHORT).show();
                            }
                        });
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
    }

}

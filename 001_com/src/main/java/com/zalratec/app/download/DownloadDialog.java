/*
 * Builds a full-window bottom sheet offering to download the next 50 or 100 chapters or the whole
 * book, and shows it from the constructor unless the activity is finishing. Choosing a count hands
 * a start chapter and that count to the shared ChapterTxtDownloader. Choosing the whole book first
 * asks the server for a count and then queues from chapter 1. In both cases the listener is called
 * at once, before any server reply, and the sheet closes through an exit animation that dismisses
 * the dialog when it ends. All state is set up during construction, so creating an instance is
 * what displays it.
 */
package com.zalratec.app.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.base.R;
import com.zalratec.app.api.UrlBuilder;
import com.zalratec.app.txtdownload.ChapterTxtDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载对话框工具
 * <p>
 * 提供章节下载数量选择的底部弹窗界面
 * 支持下载指定数量的章节或全书下载
 */
public class DownloadDialog {
    /**
     * 下载选择监听器接口
     */
    public interface DownloadListener {
        /**
         * 下载选项被选中时回调
         *
         * @param bookId 书籍ID
         */
        public void onChoiceSelected(long bookId);
    }

    /**
     * 所属活动页面
     */
    private Activity activity;
    /**
     * 对话框实例
     */
    private Dialog dialog;
    /**
     * 选项列表视图
     */
    private ListView listView;
    /**
     * 根布局视图（背景）
     */
    private View rootView;

    /**
     * The click handler and the whole-book request both read this field.
     */
    private long bookId;
    /**
     * 下载选择监听器
     */
    private DownloadListener listener;

    /**
     * 构造函数
     *
     * @param activity 活动页面
     * @param bookId 书籍ID
     * @param title 书籍标题
     * @param chapterIndex 当前章节索引
     * @param listener 下载选择监听器
     */
    public DownloadDialog(Activity activity, long bookId, String title, int chapterIndex, DownloadListener listener) {
        this.activity = activity;
        this.bookId = bookId;
        this.listener = listener;
        // initDialog both builds and shows the dialog. That is why activity, bookId and listener
        // must be assigned before it runs.
        initDialog(bookId, title, chapterIndex);
    }

    /**
     * 初始化对话框
     *
     * @param bookId 书籍ID
     * @param title 书籍标题
     * @param chapterIndex 当前章节索引
     */
    private void initDialog(long bookId, String title, final int chapterIndex) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.nv_dialog_reader_download, null);
        dialog = new Dialog(activity, R.style.Reader_CustomDialog);
        dialog.setContentView(dialogView);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window attributes are sized in place from the display metrics before any views are
        // looked up.
        setFullScreenParams(lp);

        rootView = dialogView.findViewById(R.id.nvd_root_bg_layout);
        listView = (ListView) dialogView.findViewById(R.id.nvd_rd_listview);
        final ArrayList<Integer> choices = buildChoices();
        ChapterCountAdapter adapter = new ChapterCountAdapter(choices);
        //添加一个headerView
        listView.addHeaderView(createTitleView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is at position 0 and is ignored. Position 1 is 50 chapters, position
                // 2 is 100, and position 3 is the whole book.
                if (position == 0) return;
                int count = choices.get(position - 1);
                // Integer.MAX_VALUE in choices marks the whole-book option; it is not a real
                // count.
                if (count != Integer.MAX_VALUE) {
                    // Counted downloads pass the chapter after the current one as the start. With
                    // chapterIndex 12 and 50 chosen, the call is setDownloadCount(bookId, 13, 50).
                    ChapterTxtDownloader.getInstance().setDownloadCount(DownloadDialog.this.bookId, chapterIndex + 1, count);
                } else {
                    loadBookDownloadInfo();
                }
                // For the whole book, the listener fires before the server has returned a count.
                if (listener != null)
                    listener.onChoiceSelected(DownloadDialog.this.bookId);
                dismissDialog();
            }
        });
        setDialogListeners();
        showDialog();

        // Window animations are set after showDialog has run.
        dialog.getWindow().setWindowAnimations(R.style.ba_alpha_PopupWindowAnimation);
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // Nothing is shown once the activity is finishing, and then the entry animations do not
        // start either.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();

            // 启动入场动画
            Animation menuAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
            menuAnimation.setFillAfter(true);
            // Both animations run for 130 ms whatever the resource says. Fill-after keeps their
            // end state in place.
            menuAnimation.setDuration(130L);
            listView.startAnimation(menuAnimation);

            Animation bgAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_bg_alpha_in);
            bgAnimation.setFillAfter(true);
            bgAnimation.setDuration(130L);
            rootView.startAnimation(bgAnimation);
        }
    }

    /**
     * 隐藏对话框
     */
    private void dismissDialog() {
        // 启动退出动画
        Animation menuAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        menuAnimation.setFillAfter(true);
        menuAnimation.setDuration(130L);
        listView.startAnimation(menuAnimation);

        Animation bgAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_bg_alpha_out);
        bgAnimation.setFillAfter(true);
        bgAnimation.setDuration(130L);
        rootView.startAnimation(bgAnimation);
        // Only the list's exit animation dismisses the dialog, once it ends, so both exit
        // animations get to play first.
        menuAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 设置对话框事件监听器
     */
    private void setDialogListeners() {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

    /**
     * 设置全屏参数
     *
     * @param lp 布局参数
     */
    private void setFullScreenParams(WindowManager.LayoutParams lp) {
        // The window gets the default display's full width and height in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        lp.height = metrics.heightPixels;
        lp.width = metrics.widthPixels;
    }

    /**
     * 加载书籍下载信息（用于下载全部）
     */
    private void loadBookDownloadInfo() {
        HttpRequest.get(UrlBuilder.buildDownloadInfoUrl(bookId), CommonParamsFactory.createCommonParams(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                // An empty body does nothing, and no toast is shown.
                if (!TextUtils.isEmpty(t)) {
                    try {

                        JSONObject json = new JSONObject(t);
                        if (json != null) {
                            // optInt returns 0 when "dt" is missing, so such a reply queues a
                            // count of 0 starting at chapter 1.
                            int count = json.optInt("dt");
                            ChapterTxtDownloader.getInstance().setDownloadCount(bookId, 1, count);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The same toast appears for a body that cannot be parsed and for a failed
                        // request.
                        Toast.makeText(activity, "出现异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(activity, "出现异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选项数据适配器
     */
    class ChapterCountAdapter extends BaseAdapter {
        /**
         * 选项数据列表
         */
        ArrayList<Integer> choices = new ArrayList<Integer>();

        /**
         * 构造函数
         *
         * @param list 选项数据列表
         */
        public ChapterCountAdapter(ArrayList<Integer> list) {
            // The adapter keeps its own copy. A null list gives an adapter with no rows.
            if (list != null) choices.addAll(list);
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            // Each row shows either the count formatted into reader_download_text1 or, for the
            // whole-book marker, reader_download_text2.
            int chapterNum = choices.get(index);
            View v = LayoutInflater.from(activity).inflate(R.layout.nv_dialog_reader_download_item, null);
            TextView tv = (TextView) v.findViewById(R.id.nvd_rdi_tv);
            if (chapterNum != Integer.MAX_VALUE) {
                tv.setText(activity.getString(R.string.reader_download_text1, String.valueOf(chapterNum)));
            } else {
                tv.setText(activity.getString(R.string.reader_download_text2));
            }
            return v;
        }
    }

    /**
     * 构建选项数据列表
     *
     * @return 选项数据列表
     */
    private ArrayList<Integer> buildChoices() {
        ArrayList<Integer> choices = new ArrayList<Integer>();
        // The order matters: the click position minus one indexes this list to find the chosen
        // count.
        choices.add(50);
        choices.add(100);
        choices.add(Integer.MAX_VALUE);
        return choices;
    }

    /**
     * 创建标题视图
     *
     * @return 标题视图
     */
    public View createTitleView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.nv_dialog_reader_download_item_title, null);
        View closeButton = v.findViewById(R.id.nvd_rdit_close);
        // The close button goes through the same animated dismissal as a choice, but it does not
        // call the listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return v;
    }
}

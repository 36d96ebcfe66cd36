/*
 * Feeds a RecyclerView with chapter items and picks each row's layout from the item's numeric
 * type: 1 and 2 are text rows, 3 and 4 show a role name, an optional icon and either a text bubble
 * or an image, 106 is the next-recommend footer, 107 a loading row and 108 the chapter header.
 * getItemViewType returns the item's type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts the holder back to that class, fills it and routes taps and long presses
 * to the JokeChapterActionListener. Tapping an image opens JokeBigImageActivity only when the
 * shown image reaches a third of the screen in at least one dimension, and a statistics event is
 * recorded either way. showNextRecommend flips the last footer's nextRecommendShown flag and
 * refreshes only that row, so its next bind switches the footer's mode; the position helpers scan
 * the list for the header and the last-read item.
 */
package com.zh.joke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.base.manager.ScreenManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.joke.activities.JokeBigImageActivity;
import com.zh.joke.adapter.base.JokeChapterBaseAdapter;
import com.zh.joke.module.JokeChapterItem;
import com.zh.joke.util.ChapterImageUtil;
import com.zh.joke.widget.JokeReaderNextRecommend;
import com.zh.joke.widget.JokeReaderRoleNameTextView;

/**
 * 章节列表适配器
 */
public class JokeChapterListAdapter extends JokeChapterBaseAdapter<JokeChapterItem, RecyclerView.ViewHolder> {
    /**
     * Used as the context for inflating rows and as the source of the intent and startActivity
     * call for the big-image screen.
     */
    private Activity activity;
    /**
     * Receives every click, long press and next-recommend event; it is called without a null
     * check, so it must be non-null before any row is tapped.
     */
    private JokeChapterActionListener listener;
    /**
     * Handed unchanged to bindRecommend when a footer is bound in its shown mode; this adapter
     * never runs it itself.
     */
    private Runnable nextAction;

    public JokeChapterListAdapter(Activity activity, JokeChapterActionListener listener, Runnable nextAction) {
        this.activity = activity;
        this.listener = listener;
        this.nextAction = nextAction;
    }

    /**
     * The view type is the item's own type, so the type checked in onBindViewHolder is the same
     * number; the holder casts there rely on this.
     */
    @Override
    public int getItemViewType(int position) {
        JokeChapterItem item = getItem(position);
        return item.type;
    }

    /**
     * Only delegates to the base adapter; the scans in showNextRecommend, getChapterStartPosition
     * and getLastReadChapterId use this count as their bound.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Each layout has its own root and message ids (ijc_root1 to ijc_root4), so a holder must be
     * paired with the layout it is created from here, or its findViewById lookups return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 106: 下一个推荐, 107: 加载中, 108: 章节头部
        if (viewType == 1) {
            return new TextChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter1, null));
        } else if (viewType == 2) {
            return new TextChapterAltViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter2, null));
        } else if (viewType == 3) {
            return new ImageChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter3, null));
        } else if (viewType == 4) {
            return new ImageChapterAltViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter4, null));
        } else if (viewType == 107) {
            return new ChapterLoadingViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_loading, null));
        } else if (viewType == 106) {
            return new NextRecommendViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_more, null));
        } else if (viewType == 108) {
            return new ChapterHeaderViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_header, null));
        } else {
            // Unknown types fall back to the type-3 layout and holder, but onBindViewHolder has no
            // branch for them, so nothing beyond the base adapter's call fills such a row.
            return new ImageChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter3, null));
        }
    }

    /**
     * Runs the base adapter's binding first, then fills the holder by item.type. Listeners are set
     * again on every bind because a holder may have shown another item of the same type before.
     * Long-click handlers return true so the press is consumed and no click follows it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final JokeChapterItem item = getItem(position);

        // Text rows (types 1 and 2) only set the message and forward taps and long presses; they
        // have no role name, icon or image.
        if (item.type == 1) {
            ((TextChapterViewHolder) holder).message.setText(item.text);
            ((TextChapterViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((TextChapterViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        } else if (item.type == 2) {
            ((TextChapterAltViewHolder) holder).message.setText(item.text);
            ((TextChapterAltViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((TextChapterAltViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        } else if (item.type == 3) {
            ((ImageChapterViewHolder) holder).roleName.setRoleName(item.roleName, item.roleId);
            // Text and image are exclusive: non-empty text shows the bubble and hides the image
            // view, while null or empty text shows the image instead.
            if (!TextUtils.isEmpty(item.text)) {
                ((ImageChapterViewHolder) holder).messageLayout.setVisibility(View.VISIBLE);
                ((ImageChapterViewHolder) holder).message.setText(item.text);
                ((ImageChapterViewHolder) holder).messageImage.setVisibility(View.GONE);
            } else {
                ((ImageChapterViewHolder) holder).messageLayout.setVisibility(View.GONE);
                ((ImageChapterViewHolder) holder).messageImage.setVisibility(View.VISIBLE);
                // From the first image bind on, this holder is kept out of recycling and nothing
                // here sets it back. The image keeps its aspect within a third of the screen per
                // side: on a 1080x1920 screen that is at most 360 wide and 640 high.
                holder.setIsRecyclable(false);
                ((ImageChapterViewHolder) holder).messageImage.setAdjustViewBounds(true);
                ((ImageChapterViewHolder) holder).messageImage.setMaxHeight(ScreenManager.getScreenHeight() / 3);
                ((ImageChapterViewHolder) holder).messageImage.setMaxWidth(ScreenManager.getScreenWidth() / 3);
            }
            // Visibility is set on both paths, so a reused holder never keeps the previous item's
            // icon state.
            if (StringUtils.isEmpty(item.iconUrl)) {
                ((ImageChapterViewHolder) holder).icon.setVisibility(View.GONE);
            } else {
                ((ImageChapterViewHolder) holder).icon.setVisibility(View.VISIBLE);
                ChapterImageUtil.loadIcon(((ImageChapterViewHolder) holder).icon, item.iconUrl);
            }
            // The main image is loaded even when the text branch above hid the image view.
            ChapterImageUtil.loadImage(((ImageChapterViewHolder) holder).messageImage, item.imageUrl);
            ((ImageChapterViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ImageChapterViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ImageChapterViewHolder) holder).messageImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Compares the laid-out size with the same one-third caps; both sides must be
                    // strictly smaller to count as "little". On a 1080x1920 screen a 300-wide,
                    // 600-high image only records "little", while one that reached the 640 height
                    // cap fails the test and opens the full-screen view.
                    if (((ImageChapterViewHolder) holder).messageImage.getHeight() < ScreenManager.getScreenHeight() / 3 && ((ImageChapterViewHolder) holder).messageImage.getWidth() < ScreenManager.getScreenWidth() / 3) {
                        StatisticsManager.getInstance().recordEvent("little");
                    } else {
                        // The URL travels under the key INTENT_KEY_IMAGE_URL; here the activity
                        // starts before "big" is recorded, the reverse of the type-4 handler.
                        Intent intent = new Intent(activity, JokeBigImageActivity.class);
                        intent.putExtra("INTENT_KEY_IMAGE_URL", item.imageUrl);
                        activity.startActivity(intent);
                        StatisticsManager.getInstance().recordEvent("big");
                    }
                }
            });
        } else if (item.type == 4) {
            ((ImageChapterAltViewHolder) holder).roleName.setRoleName(item.roleName, item.roleId);
            // Type 4 repeats the type-3 binding on the alternate layout's views, with the same
            // text-or-image rule and one-third caps.
            if (!TextUtils.isEmpty(item.text)) {
                ((ImageChapterAltViewHolder) holder).messageLayout.setVisibility(View.VISIBLE);
                ((ImageChapterAltViewHolder) holder).message.setText(item.text);
                ((ImageChapterAltViewHolder) holder).messageImage.setVisibility(View.GONE);
            } else {
                ((ImageChapterAltViewHolder) holder).messageLayout.setVisibility(View.GONE);
                ((ImageChapterAltViewHolder) holder).messageImage.setVisibility(View.VISIBLE);
                holder.setIsRecyclable(false);
                ((ImageChapterAltViewHolder) holder).messageImage.setAdjustViewBounds(true);
                ((ImageChapterAltViewHolder) holder).messageImage.setMaxHeight(ScreenManager.getScreenHeight() / 3);
                ((ImageChapterAltViewHolder) holder).messageImage.setMaxWidth(ScreenManager.getScreenWidth() / 3);
            }
            if (StringUtils.isEmpty(item.iconUrl)) {
                ((ImageChapterAltViewHolder) holder).icon.setVisibility(View.GONE);
            } else {
                ((ImageChapterAltViewHolder) holder).icon.setVisibility(View.VISIBLE);
                ChapterImageUtil.loadIcon(((ImageChapterAltViewHolder) holder).icon, item.iconUrl);
            }
            ChapterImageUtil.loadImage(((ImageChapterAltViewHolder) holder).messageImage, item.imageUrl);
            ((ImageChapterAltViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ImageChapterAltViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ImageChapterAltViewHolder) holder).messageImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((ImageChapterAltViewHolder) holder).messageImage.getHeight() < ScreenManager.getScreenHeight() / 3 && ((ImageChapterAltViewHolder) holder).messageImage.getWidth() < ScreenManager.getScreenWidth() / 3) {
                        StatisticsManager.getInstance().recordEvent("little");
                    } else {
                        StatisticsManager.getInstance().recordEvent("big");
                        Intent intent = new Intent(activity, JokeBigImageActivity.class);
                        intent.putExtra("INTENT_KEY_IMAGE_URL", item.imageUrl);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        //下一个推荐
        else if (item.type == 106) {
            // The footer has two modes chosen by nextRecommendShown, which showNextRecommend sets.
            // When shown, the widget gets the item, a listener whose onNext forwards to
            // onNextRecommend, and nextAction; otherwise it relays plain taps and long presses
            // like any other row.
            if (item.nextRecommendShown) {
                ((NextRecommendViewHolder) holder).nextRecommend.bindRecommend(item, new JokeReaderNextRecommend.NextRecommendListener() {
                    @Override
                    public void onNext() {
                        Log.i("testC", "JokeReaderAdapter=NextRecommend==2=");
                        listener.onNextRecommend();
                    }
                }, nextAction);
                ((NextRecommendViewHolder) holder).nextRecommend.setOnClickListener(new View.OnClickListener() {
                    // On the footer view itself a tap does nothing and a long press is consumed
                    // without any callback in this mode.
                    @Override
                    public void onClick(View v) {

                    }
                });
                ((NextRecommendViewHolder) holder).nextRecommend.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            } else {
                ((NextRecommendViewHolder) holder).nextRecommend.bindClickListeners(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick();
                    }
                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick();
                        return true;
                    }
                });
            }
        } else if (item.type == 108) {
            ((ChapterHeaderViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                // The header forwards taps and long presses and shows no item data; loading rows
                // (type 107) get nothing beyond the base adapter's call.
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ChapterHeaderViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
        } else if (item.type == 107) {
        }
    }

    /**
     * Scans from the end so only the last type-106 footer is flagged. With ten items and the
     * footer at index 9, the loop stops at i = 9 and notifyItemChanged(9) rebinds just that row in
     * its shown mode; with no footer p stays -1 and nothing is notified.
     */
    public void showNextRecommend() {
        int p = -1;
        for (int i = getItemCount() - 1; i >= 0; --i) {
            JokeChapterItem item = getItem(i);
            if (item.type == 106) {
                item.nextRecommendShown = true;
                p = i;
                break;
            }
        }

        if (p >= 0) {
            notifyItemChanged(p);
        }
    }


    /**
     * Returns the index just after the first type-108 header, e.g. 1 for a header at index 0, or 0
     * when there is no header. A header in last place yields getItemCount(), one past the end.
     */
    public int getChapterStartPosition() {
        for (int i = 0, count = getItemCount(); i < count; ++i) {
            if (getItem(i).type == 108) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Reaching a chapter's end switches the footer into its recommend mode.
     */
    public void onChapterEnd() { showNextRecommend(); }

    /**
     * Same value as getChapterStartPosition: the first message is taken to sit right after the
     * header.
     */
    public int getFirstMessagePosition() { return getChapterStartPosition(); }

    /**
     * Starts at getItemCount() - 2, so the final item is never examined; with five items it checks
     * indices 3 down to 0. The match nearest the end gives its chapterId; 0 comes back when
     * nothing matches or there are fewer than two items.
     */
    public int getLastReadChapterId() {
        for (int i = getItemCount() - 1 - 1; i >= 0; --i) {
            JokeChapterItem item = getItem(i);
            if (item.isLastRead()) {
                return item.chapterId;
            }
        }
        return 0;
    }

    /**
     * Type-1 holder: root takes the tap and long-press handlers, message holds the text.
     */
    class TextChapterViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;


        public TextChapterViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root1);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg1);
        }
    }

    class TextChapterAltViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;


        public TextChapterAltViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root2);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg2);
        }
    }

    /**
     * Type-3 holder; messageLayout wraps the text bubble and is toggled against messageImage, and
     * roleName receives the item's role name and id.
     */
    class ImageChapterViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;
        public View messageLayout;
        public JokeReaderRoleNameTextView roleName;
        public ImageView icon;
        public ImageView messageImage;

        public ImageChapterViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root3);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg3);
            messageLayout = itemView.findViewById(com.zh.joke.R.id.ijc_msg3_layout);
            roleName = (JokeReaderRoleNameTextView) itemView.findViewById(com.zh.joke.R.id.ijc_name3);
            icon = (ImageView) itemView.findViewById(com.zh.joke.R.id.ijc_icon3);
            messageImage = (ImageView) itemView.findViewById(com.zh.joke.R.id.ijc_msgimg3);
        }
    }

    /**
     * Type-4 holder with the same fields as the type-3 one, looked up by the fourth layout's ids.
     */
    class ImageChapterAltViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;
        public View messageLayout;
        public JokeReaderRoleNameTextView roleName;
        public ImageView icon;
        public ImageView messageImage;

        public ImageChapterAltViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root4);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg4);
            messageLayout = itemView.findViewById(com.zh.joke.R.id.ijc_msg4_layout);
            roleName = (JokeReaderRoleNameTextView) itemView.findViewById(com.zh.joke.R.id.ijc_name4);
            icon = (ImageView) itemView.findViewById(com.zh.joke.R.id.ijc_icon4);
            messageImage = (ImageView) itemView.findViewById(com.zh.joke.R.id.ijc_msgimg4);
        }
    }

    /**
     * Keeps no view references because binding fills nothing for type 107.
     */
    class ChapterLoadingViewHolder extends RecyclerView.ViewHolder {
        public ChapterLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ChapterHeaderViewHolder extends RecyclerView.ViewHolder {
        View root;

        public ChapterHeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijch_root);
        }
    }

    /**
     * Wraps the JokeReaderNextRecommend widget from the footer layout; both footer modes bind
     * through it.
     */
    class NextRecommendViewHolder extends RecyclerView.ViewHolder {
        public JokeReaderNextRecommend nextRecommend;

        public NextRecommendViewHolder(View itemView) {
            super(itemView);
            nextRecommend = (JokeReaderNextRecommend) itemView.findViewById(com.zh.joke.R.id.ijc_next_footer);
        }
    }

    /**
     * Implementers supply onClick, onLongPress and onNextChapter; the adapter calls
     * onItemLongClick and onNextRecommend, whose default bodies forward to onLongPress and
     * onNextChapter, so overriding a default changes what a long press or next action does.
     */
    public interface JokeChapterActionListener {
        void onClick();

        void onLongPress();

        void onNextChapter();

        default void onItemLongClick() { onLongPress(); }

        default void onNextRecommend() { onNextChapter(); }
    }
}

/*
 * Binds a RecyclerView of chapter items using each item's type as the view type: 1 and 2 are text
 * rows, 3 and 4 carry a role name, an optional icon and either a text bubble or an image capped at
 * a third of the screen, 106 is the next-recommend footer, 107 a loading row and 108 the chapter
 * header. onCreateViewHolder picks a layout and holder per type, and onBindViewHolder casts back
 * to that holder, fills it and sends taps, long presses and the footer's next action to a
 * JokeReaderActionCallback. The footer's nextRecommendShown flag decides whether it binds the
 * recommendation with nextAction or only relays plain taps; this adapter reads that flag but never
 * sets it. Binding matches JokeChapterListAdapter, without its position helpers and with a
 * callback that declares all three events directly.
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

public class JokeChapterReaderAdapter extends JokeChapterBaseAdapter<JokeChapterItem, RecyclerView.ViewHolder> {
    /**
     * Context for inflation and for launching the big-image activity from an image tap.
     */
    private Activity activity;
    /**
     * Target of all row events; it is dereferenced on each tap without a check, so it must be
     * non-null.
     */
    private JokeReaderActionCallback listener;
    /**
     * Passed through to the footer widget's bindRecommend in the shown mode and not run here.
     */
    private Runnable nextAction;

    public JokeChapterReaderAdapter(Activity activity, JokeReaderActionCallback listener, Runnable nextAction) {
        this.activity = activity;
        this.listener = listener;
        this.nextAction = nextAction;
    }

    /**
     * Returning item.type keeps view type and bind branch in step, which is what the holder casts
     * in onBindViewHolder depend on.
     */
    @Override
    public int getItemViewType(int position) {
        JokeChapterItem item = getItem(position);
        return item.type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * The holder classes look up views by per-layout ids, so each holder only works with the
     * layout created beside it here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 106: 下一个推荐, 107: 加载中, 108: 章节头部
        if (viewType == 1) {
            return new ReaderTextChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter1, null));
        } else if (viewType == 2) {
            return new ReaderTextChapterAltViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter2, null));
        } else if (viewType == 3) {
            return new ReaderImageChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter3, null));
        } else if (viewType == 4) {
            return new ReaderImageChapterAltViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter4, null));
        } else if (viewType == 107) {
            return new ReaderChapterLoadingViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_loading, null));
        } else if (viewType == 106) {
            return new ReaderNextRecommendViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_more, null));
        } else if (viewType == 108) {
            return new ReaderChapterHeaderViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter_header, null));
        } else {
            // Types without a case get the type-3 holder, yet no bind branch handles them, so such
            // rows stay as the layout inflates them apart from the base adapter's call.
            return new ReaderImageChapterViewHolder(LayoutInflater.from(activity).inflate(com.zh.joke.R.layout.item_joke_chapter3, null));
        }
    }

    /**
     * The base adapter binds first; then one branch per type fills the holder. Handlers are
     * reattached on every bind since a holder may carry a different item than before, and every
     * long-click handler returns true so a long press never also fires a click.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final JokeChapterItem item = getItem(position);

        // Plain text rows set only their message and forward the two gestures.
        if (item.type == 1) {
            ((ReaderTextChapterViewHolder) holder).message.setText(item.text);
            ((ReaderTextChapterViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ReaderTextChapterViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        } else if (item.type == 2) {
            ((ReaderTextChapterAltViewHolder) holder).message.setText(item.text);
            ((ReaderTextChapterAltViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ReaderTextChapterAltViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        } else if (item.type == 3) {
            ((ReaderImageChapterViewHolder) holder).roleName.setRoleName(item.roleName, item.roleId);
            // Either the text bubble or the image is visible, never both; empty or null text
            // selects the image.
            if (!TextUtils.isEmpty(item.text)) {
                ((ReaderImageChapterViewHolder) holder).messageLayout.setVisibility(View.VISIBLE);
                ((ReaderImageChapterViewHolder) holder).message.setText(item.text);
                ((ReaderImageChapterViewHolder) holder).messageImage.setVisibility(View.GONE);
            } else {
                ((ReaderImageChapterViewHolder) holder).messageLayout.setVisibility(View.GONE);
                ((ReaderImageChapterViewHolder) holder).messageImage.setVisibility(View.VISIBLE);
                // This holder stops being recycled once it shows an image, and no later bind
                // restores that. Bounds adjust to the image's aspect within one third of the
                // screen per side, e.g. 360 by 640 on a 1080x1920 display.
                holder.setIsRecyclable(false);
                ((ReaderImageChapterViewHolder) holder).messageImage.setAdjustViewBounds(true);
                ((ReaderImageChapterViewHolder) holder).messageImage.setMaxHeight(ScreenManager.getScreenHeight() / 3);
                ((ReaderImageChapterViewHolder) holder).messageImage.setMaxWidth(ScreenManager.getScreenWidth() / 3);
            }
            // Both branches set the icon's visibility, so a rebound holder reflects only the
            // current item's icon URL.
            if (StringUtils.isEmpty(item.iconUrl)) {
                ((ReaderImageChapterViewHolder) holder).icon.setVisibility(View.GONE);
            } else {
                ((ReaderImageChapterViewHolder) holder).icon.setVisibility(View.VISIBLE);
                ChapterImageUtil.loadIcon(((ReaderImageChapterViewHolder) holder).icon, item.iconUrl);
            }
            // The image request runs whatever the text branch decided, including when the image
            // view is hidden.
            ChapterImageUtil.loadImage(((ReaderImageChapterViewHolder) holder).messageImage, item.imageUrl);
            ((ReaderImageChapterViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ReaderImageChapterViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ReaderImageChapterViewHolder) holder).messageImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Strictly under a third of the screen in both height and width counts as
                    // "little" and opens nothing. With a 1920-high, 1080-wide screen, an image 500
                    // high and 200 wide stays below 640 and 360; one at 640 high fails the test
                    // and goes full screen.
                    if (((ReaderImageChapterViewHolder) holder).messageImage.getHeight() < ScreenManager.getScreenHeight() / 3 && ((ReaderImageChapterViewHolder) holder).messageImage.getWidth() < ScreenManager.getScreenWidth() / 3) {
                        StatisticsManager.getInstance().recordEvent("little");
                    } else {
                        // The image URL is passed under INTENT_KEY_IMAGE_URL, and this handler
                        // starts the activity before logging "big", whereas the type-4 handler
                        // logs first.
                        Intent intent = new Intent(activity, JokeBigImageActivity.class);
                        intent.putExtra("INTENT_KEY_IMAGE_URL", item.imageUrl);
                        activity.startActivity(intent);
                        StatisticsManager.getInstance().recordEvent("big");
                    }
                }
            });
        } else if (item.type == 4) {
            ((ReaderImageChapterAltViewHolder) holder).roleName.setRoleName(item.roleName, item.roleId);
            // Type 4 uses the same text-or-image rule, caps and handlers as type 3 on the
            // alternate layout.
            if (!TextUtils.isEmpty(item.text)) {
                ((ReaderImageChapterAltViewHolder) holder).messageLayout.setVisibility(View.VISIBLE);
                ((ReaderImageChapterAltViewHolder) holder).message.setText(item.text);
                ((ReaderImageChapterAltViewHolder) holder).messageImage.setVisibility(View.GONE);
            } else {
                ((ReaderImageChapterAltViewHolder) holder).messageLayout.setVisibility(View.GONE);
                ((ReaderImageChapterAltViewHolder) holder).messageImage.setVisibility(View.VISIBLE);
                holder.setIsRecyclable(false);
                ((ReaderImageChapterAltViewHolder) holder).messageImage.setAdjustViewBounds(true);
                ((ReaderImageChapterAltViewHolder) holder).messageImage.setMaxHeight(ScreenManager.getScreenHeight() / 3);
                ((ReaderImageChapterAltViewHolder) holder).messageImage.setMaxWidth(ScreenManager.getScreenWidth() / 3);
            }
            if (StringUtils.isEmpty(item.iconUrl)) {
                ((ReaderImageChapterAltViewHolder) holder).icon.setVisibility(View.GONE);
            } else {
                ((ReaderImageChapterAltViewHolder) holder).icon.setVisibility(View.VISIBLE);
                ChapterImageUtil.loadIcon(((ReaderImageChapterAltViewHolder) holder).icon, item.iconUrl);
            }
            ChapterImageUtil.loadImage(((ReaderImageChapterAltViewHolder) holder).messageImage, item.imageUrl);
            ((ReaderImageChapterAltViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ReaderImageChapterAltViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick();
                    return true;
                }
            });
            ((ReaderImageChapterAltViewHolder) holder).messageImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same one-third test as type 3, with the "big" event recorded before the
                    // activity starts.
                    if (((ReaderImageChapterAltViewHolder) holder).messageImage.getHeight() < ScreenManager.getScreenHeight() / 3 && ((ReaderImageChapterAltViewHolder) holder).messageImage.getWidth() < ScreenManager.getScreenWidth() / 3) {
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

            // Shown footers bind the recommendation: the widget receives the item, a listener
            // forwarding onNext to onNextRecommend, and nextAction. Otherwise the footer behaves
            // like an ordinary row and passes taps and long presses to the callback.
            if (item.nextRecommendShown) {
                ((ReaderNextRecommendViewHolder) holder).nextRecommend.bindRecommend(item, new JokeReaderNextRecommend.NextRecommendListener() {
                    @Override
                    public void onNext() {
                        Log.i("testC", "JokeReaderAdapter=NextRecommend==2=");
                        listener.onNextRecommend();
                    }
                }, nextAction);

                ((ReaderNextRecommendViewHolder) holder).nextRecommend.setOnClickListener(new View.OnClickListener() {
                    // In the shown mode a tap on the footer view runs an empty handler and a long
                    // press is swallowed, so neither reaches the callback from this view.
                    @Override
                    public void onClick(View v) {

                    }
                });
                ((ReaderNextRecommendViewHolder) holder).nextRecommend.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

            } else {
                ((ReaderNextRecommendViewHolder) holder).nextRecommend.bindClickListeners(true, new View.OnClickListener() {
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
            ((ReaderChapterHeaderViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                // The header row passes taps and long presses through; loading rows need no
                // binding of their own.
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            ((ReaderChapterHeaderViewHolder) holder).root.setOnLongClickListener(new View.OnLongClickListener() {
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
     * Type-1 holder bound to the first text layout's root and message ids.
     */
    class ReaderTextChapterViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;


        public ReaderTextChapterViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root1);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg1);
        }
    }

    /**
     * Type-2 holder using the second text layout's ids for the same two roles.
     */
    class ReaderTextChapterAltViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;


        public ReaderTextChapterAltViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijc_root2);
            message = (TextView) itemView.findViewById(com.zh.joke.R.id.ijc_msg2);
        }
    }

    /**
     * Type-3 holder; messageLayout and messageImage are toggled against each other, and roleName
     * takes the item's role name and id.
     */
    class ReaderImageChapterViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;
        public View messageLayout;
        public JokeReaderRoleNameTextView roleName;
        public ImageView icon;
        public ImageView messageImage;

        public ReaderImageChapterViewHolder(View itemView) {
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
     * Type-4 holder with the type-3 fields, resolved from the fourth layout's ids.
     */
    class ReaderImageChapterAltViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView message;
        public View messageLayout;
        public JokeReaderRoleNameTextView roleName;
        public ImageView icon;
        public ImageView messageImage;

        public ReaderImageChapterAltViewHolder(View itemView) {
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
     * Holds no views, since binding does nothing for type 107.
     */
    class ReaderChapterLoadingViewHolder extends RecyclerView.ViewHolder {
        public ReaderChapterLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the header root is kept, as the target of its two handlers.
     */
    class ReaderChapterHeaderViewHolder extends RecyclerView.ViewHolder {
        View root;

        public ReaderChapterHeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(com.zh.joke.R.id.ijch_root);
        }
    }

    /**
     * Holds the footer widget that both bindRecommend and bindClickListeners act on.
     */
    class ReaderNextRecommendViewHolder extends RecyclerView.ViewHolder {
        public JokeReaderNextRecommend nextRecommend;

        public ReaderNextRecommendViewHolder(View itemView) {
            super(itemView);
            nextRecommend = (JokeReaderNextRecommend) itemView.findViewById(com.zh.joke.R.id.ijc_next_footer);
        }
    }

    /**
     * Implementers must supply all three events themselves; onItemLongClick and onNextRecommend
     * have no default forwarding here.
     */
    public interface JokeReaderActionCallback {
        void onClick();

        void onItemLongClick();

        void onNextRecommend();
    }
}

package com.free.hot.os.android.ui.activity;

import android.util.SparseIntArray;

import com.base.R;

/**
 * The icon and label of a reader menu command (command numbers as in ViewerCommands).
 */
public class MenuResources {
    private static final SparseIntArray LABELS = new SparseIntArray();

    static {
        LABELS.put(101, R.string.reader_caption_search);
        LABELS.put(103, R.string.page_gesture);
        LABELS.put(104, R.string.reader_bookmark);
        LABELS.put(109, R.string.reader_file_info);
        LABELS.put(110, R.string.reader_feedback);
        LABELS.put(111, R.string.reader_catalogue);
        LABELS.put(119, R.string.reader_rotate);
        LABELS.put(137, R.string.TBI_QuickSetting);
        LABELS.put(142, R.string.page_typesetting);
        LABELS.put(143, R.string.page_font);
        LABELS.put(144, R.string.reader_night);
        LABELS.put(146, R.string.TBI_ResetSetting);
        LABELS.put(148, R.string.page_screen);
        LABELS.put(161, R.string.reader_download);
        LABELS.put(173, R.string.TBI_Share);
    }

    /** Every command has the app's icon. */
    public static int getIcon(int cmd) {
        return R.drawable.app_logo;
    }

    /** The command's name; the app's name for a command without one. */
    public static int getLabel(int cmd) {
        return LABELS.get(cmd, R.string.app_name);
    }
}

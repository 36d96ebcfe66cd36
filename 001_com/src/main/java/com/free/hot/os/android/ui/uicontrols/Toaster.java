package com.free.hot.os.android.ui.uicontrols;

import com.zh.base.util.ToastUtils;

/**
 * The reader's toasts: the same as com.zh.base.util.ToastUtils.
 */
public class Toaster extends ToastUtils {
}

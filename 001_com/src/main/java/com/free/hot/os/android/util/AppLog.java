package com.free.hot.os.android.util;

import com.zh.base.util.Logger;

/**
 * The log wrapper under another name: the same as com.zh.base.util.Logger.
 */
public class AppLog extends Logger {
}

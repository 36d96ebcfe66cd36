package com.free.hot.os.android.util;

import com.zh.base.util.StringUtils;

/**
 * String checks of file names: the same as com.zh.base.util.StringUtils.
 */
public class FileNameUtil extends StringUtils {
}

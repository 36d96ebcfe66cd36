package com.base.util;

import com.zh.base.util.PrefsManager;

/**
 * The app's preferences under their short name: the same store as PrefsManager.
 */
public class SpUtil extends PrefsManager {
}

/*
 * Gives SettingStore a second name with no behaviour of its own. Its private constructor keeps it
 * from ever being created, so getInstance still returns SettingStore's instance.
 */
package com.free.hot.os.android.ui.main.support;

import com.free.hot.os.android.ui.main.system.SettingStore;

/**
 * The setting store under the name KingReaderApp uses: the same as SettingStore
 * (getInstance() is SettingStore's one instance).
 */
public class ReaderSettingDao extends SettingStore {

    private ReaderSettingDao() {
    }
}

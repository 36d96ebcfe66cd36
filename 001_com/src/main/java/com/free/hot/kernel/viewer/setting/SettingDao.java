/*
 * A two-method storage interface; each method returns a boolean.
 */
package com.free.hot.kernel.viewer.setting;

/**
 * Where the viewer's setting is kept: load fills the given object, save writes it.
 */
public interface SettingDao {
    boolean load(Setting setting);

    boolean save(Setting setting);
}

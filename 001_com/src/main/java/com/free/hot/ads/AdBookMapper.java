/*
 * Copies an AdResult's display and jump fields into a ModuleItem one by one, through AdResult's
 * alias getters; the icon resource copied this way is always 0.
 */
package com.free.hot.ads;

import com.zh.base.module.ModuleItem;

/**
 * Copies an own ad's entry into a ModuleItem for BookCityOnClickDispatcher, the way the shelf
 * banner does.
 */
public class AdBookMapper {

    public static void map(ModuleItem target, AdResult src) {
        target.setJumpType(src.getJumpType());
        target.setBookId(src.getBookId());
        target.setName(src.getTitle());
        target.setDescription(src.getDescription());
        target.setIconUrl(src.getIconUrl());
        target.setIconRes(src.getIconRes());
        target.setJumpUrl(src.getJumpUrl());
    }
}

/*
 * Starts with an empty, non-null book list, so a ranking can be shown before its books are added.
 */
package com.free.hot.novel.newversion.model;

import com.zh.base.module.ModuleItem;

import java.util.ArrayList;

/**
 * One ranking of the ranking screen: the name on its tab ("男生", "女生") and its books, best
 * first.
 */
public class RankingBook {
    public String name;
    public ArrayList<ModuleItem> books = new ArrayList<>();
}

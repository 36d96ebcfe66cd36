/*
 * A mutable holder; resId is 0 until set.
 */
package com.free.hot.novel.newversion.model;

/**
 * One page of the first-launch guide: the image (drawable resource) it shows.
 */
public class GuidePage {
    public int resId;
}

package com.zh.base.ad;

/**
 * An ad placed among the app's items.
 */
public class AdData {
}

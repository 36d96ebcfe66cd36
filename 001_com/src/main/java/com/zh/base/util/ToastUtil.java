package com.zh.base.util;

/**
 * Short toasts under another name: the same as ToastUtils.
 */
public class ToastUtil extends ToastUtils {
}

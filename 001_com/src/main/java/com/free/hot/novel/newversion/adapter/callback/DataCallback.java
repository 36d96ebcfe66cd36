package com.free.hot.novel.newversion.adapter.callback;

import com.zh.joke.network.ResultCallback;

/**
 * The outcome of a book-list request: the same callback as {@link ResultCallback}.
 */
public interface DataCallback<T> extends ResultCallback<T> {
}

/*
 * Callers implement both methods: onResult receives the data, onFailure a message.
 */
package com.zh.base.manager;

/**
 * Result of a book-source request: a list of items or entries, or a chapter's text.
 */
public interface ResultListener {
    void onResult(Object result);

    void onFailure(String msg);
}

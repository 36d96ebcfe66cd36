package com.free.hot.os.android.util;

/**
 * Reader-wide state other screens read: whether the last reader screen has closed.
 */
public class ReaderState {
    private static final ReaderState instance = new ReaderState();

    public boolean readerClosed;

    public static ReaderState get() {
        return instance;
    }
}

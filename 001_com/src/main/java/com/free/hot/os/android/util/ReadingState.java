package com.free.hot.os.android.util;

/**
 * Flags of the open reader: paper mode, and whether a catalogue jump is pending.
 */
public class ReadingState {
    private static final ReadingState instance = new ReadingState();

    private boolean paperMode;
    private boolean catalogJump;

    public static ReadingState getInstance() {
        return instance;
    }

    public void setPaperMode(boolean paperMode) {
        this.paperMode = paperMode;
    }

    public boolean isPaperMode() {
        return paperMode;
    }

    public void setCatalogJump(boolean catalogJump) {
        this.catalogJump = catalogJump;
    }

    public boolean isCatalogJump() {
        return catalogJump;
    }
}

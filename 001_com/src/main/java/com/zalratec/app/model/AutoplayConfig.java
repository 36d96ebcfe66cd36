/*
 * Plain public fields with no logic or defaults of their own; unset lists stay null and unset
 * numbers stay 0, so readers must check before use.
 */
package com.zalratec.app.model;

import java.util.List;

/**
 * The reader's autoplay config (remote config key "readerAutoplaySpeed", kept by ReaderSettings):
 * the speeds offered, the one chosen, the delay of a page without text and the extra delay at a
 * chapter's end. The config names the speed list twice: speedItems (the speed used) and speeds
 * (the list the autoplay dialog shows).
 */
public class AutoplayConfig {
    public int selectedIndex;
    public int delayMs;
    public int intervalMs;
    public List<AutoplaySpeed> speedItems;
    public List<AutoplaySpeed> speeds;
}

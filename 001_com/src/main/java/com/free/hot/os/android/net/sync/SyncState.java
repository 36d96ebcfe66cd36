/*
 * Two plain static fields, shared across screens and changed by direct assignment.
 */
package com.free.hot.os.android.net.sync;

/**
 * State of the cloud sync of online (KOT) books between reader screens: whether the next sync
 * reports back (syncEnabled) and how many syncs the user has not settled yet.
 */
public class SyncState {
    public static boolean syncEnabled;
    public static int pendingCount;
}

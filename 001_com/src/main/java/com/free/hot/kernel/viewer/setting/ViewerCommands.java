/*
 * Fixed lists of command ids for the options menu, as static arrays; the lists use the same ids in
 * the same order apart from the archive entries.
 */
package com.free.hot.kernel.viewer.setting;

/**
 * The commands offered in the options menu: category 11 (reading operations) and 12 (more), each
 * with an archive variant that adds the inner-file list (130). The numbers are the viewer's
 * command ids (onViewerCmd).
 */
public class ViewerCommands {
    public static final int[] OPER_CMDS = { 101, 104, 111, 118, 120, 133, 143, 144 };
    /**
     * The same as OPER_CMDS with 130 inserted after 111.
     */
    public static final int[] ARCHIVE_OPER_CMDS = { 101, 104, 111, 130, 118, 120, 133, 143, 144 };
    public static final int[] EXTENT_CMDS = { 109, 119, 126, 136, 141, 142, 146, 110 };
    /**
     * Differs from EXTENT_CMDS in more than the insert: 130 comes after 109, and 141 is not in the
     * list.
     */
    public static final int[] ARCHIVE_EXTENT_CMDS = { 109, 130, 119, 126, 136, 142, 146, 110 };
}

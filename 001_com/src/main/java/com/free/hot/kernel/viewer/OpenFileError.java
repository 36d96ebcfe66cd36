/*
 * Holds the details of a failed open in final fields, so a report cannot change once made.
 */
package com.free.hot.kernel.viewer;

/**
 * A failed open: the path, the command that asked for it and why it failed.
 */
public class OpenFileError {
    public final String path;
    public final int cmd;
    public final String message;

    public OpenFileError(String path, int cmd, String message) {
        this.path = path;
        this.cmd = cmd;
        this.message = message;
    }
}

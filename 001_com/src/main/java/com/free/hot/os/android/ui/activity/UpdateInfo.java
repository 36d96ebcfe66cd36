package com.free.hot.os.android.ui.activity;

import java.io.Serializable;

/**
 * A newer version of the app as the server offers it (/app/upgrade): its version, date, size,
 * notes (HTML) and where its package is downloaded.
 */
public class UpdateInfo implements Serializable {
    public int versionCode;
    public String versionName;
    public String releaseDate;
    public String size;
    public String description;
    public String downloadUrl;
}

package com.zh.base.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.base.R;

/**
 * Asks the user to rate the app: opens the app's page in the app store.
 */
public class AppRateManager {

    public static void showRate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because context may not be an activity, and starting an activity from such a
        // context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.user_rate_no_store, Toast.LENGTH_SHORT).show();
        }
    }
}

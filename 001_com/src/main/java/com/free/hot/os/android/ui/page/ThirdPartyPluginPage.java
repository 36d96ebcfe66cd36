/*
 * Lists the label of every installed service that answers the text-to-speech engine intent, one
 * plain TextView per service, found through the PackageManager once, when the page is built. With
 * none found, the page shows only a "no plugins" title.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

import java.util.List;

/**
 * The third-party plugins: the speech engines installed on the device that reading aloud can use.
 */
public class ThirdPartyPluginPage extends SettingPage {

    public ThirdPartyPluginPage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for no extra match filtering; each ResolveInfo returned is one engine
        // service.
        List<ResolveInfo> engines = pm.queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
        if (engines.isEmpty()) {
            addTitle(R.string.cmds_no_plugins);
            return;
        }
        // Rows only show names and have no click handling.
        for (ResolveInfo engine : engines) {
            TextView name = new TextView(context);
            name.setText(engine.loadLabel(pm));
            name.setPadding(0, dp(8), 0, dp(8));
            addView(name);
        }
    }
}

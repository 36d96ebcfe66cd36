package com.free.hot.os.android.ui.activity;

/**
 * The settings screen for devices that need the light variant: the same screen.
 */
public class AppSettingLightActivity extends AppSettingActivity {
}

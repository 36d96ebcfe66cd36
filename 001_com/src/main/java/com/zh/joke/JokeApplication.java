package com.zh.joke;

import com.zh.base.BaseApplication;

/**
 * The joke module's name for the app's Application object; {@code JokeApplication.get()} is the
 * inherited {@link BaseApplication#get()}.
 */
public class JokeApplication extends BaseApplication {
}

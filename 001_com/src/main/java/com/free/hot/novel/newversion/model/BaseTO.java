package com.free.hot.novel.newversion.model;

import java.io.Serializable;

/**
 * Base of the app's transfer objects.
 */
public class BaseTO implements Serializable {
}

package com.zh.base.ad;

import com.luomi.lm.ad.ADType;

/**
 * The kinds of SDK ad (the SDK's ADType) under the app's name.
 */
public class AdType extends ADType {
}

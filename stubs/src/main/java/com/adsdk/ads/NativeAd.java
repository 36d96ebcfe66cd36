// Stand-in for an ad SDK's NativeAd (com.adsdk.ads, which no registry serves). The app only names
// the type (the field BookTO.nativeAd).
package com.adsdk.ads;

/**
 * A native ad of the SDK.
 */
public class NativeAd {
}

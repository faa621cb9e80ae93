// Stand-in for the legacy AdMob SDK: the banner size handed to custom-event banners (the adapters
// only pass it on).
package com.google.ads;

public class AdSize {
}

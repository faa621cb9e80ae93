// Stand-in for Google Play services ads: marker for a network's extra request parameters.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}

// Stand-in for the legacy AdMob SDK: the mediation request handed to custom events.
package com.google.ads.mediation;

public class MediationAdRequest {
}

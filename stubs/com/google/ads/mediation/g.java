// Stand-in for the legacy AdMob SDK's (obfuscated) network extras interface.
package com.google.ads.mediation;

public interface g {
}

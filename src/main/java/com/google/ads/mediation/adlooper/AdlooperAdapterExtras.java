/*
 * Carries a placement name that the Adlooper banner and interstitial adapters use whenever these
 * extras come with a request, even a null one that was never set.
 */
package com.google.ads.mediation.adlooper;

import com.google.android.gms.ads.mediation.NetworkExtras;

public class AdlooperAdapterExtras implements NetworkExtras
{

    public AdlooperAdapterExtras()
    {
    }

    public String getPlacement()
    {
        return placement;
    }

    public void setPlacement(String placement)
    {
        this.placement = placement;
    }

    String placement;
}

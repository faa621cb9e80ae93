/*
 * Implements g by returning its private Bundle field from a().
 */
package com.google.android.gms.ads.mediation.a;

import android.os.Bundle;

import com.google.ads.mediation.g;

public final class a
    implements g
{

    private Bundle a;

    public a()
    {
    }

    public Bundle a()
    {
        return a;
    }
}

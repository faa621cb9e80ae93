/*
 * Holds two strings and an int; the constructor sets the annotated string to null and the int to
 * -1.
 */
package com.google.ads.mediation.a;

public final class a extends com.google.ads.mediation.f
{

    public a()
    {
        a = null;
        c = -1;
    }

    public String b;
    @com.google.ads.mediation.f.b(
        a = "mad_hac",
        b = false
    )
    public String a;
    public int c;
}

/*
 * Holds a content-provider URI and two strings, and hands itself to ag.a to build typed ag values
 * from a name and a default, with one overload each for double, int, long, String and boolean.
 */
package com.google.android.gms.c.c;

import android.net.Uri;

public final class aq {

    public aq(Uri contentProviderUri) {
        this(null, contentProviderUri, "", "", false, false, false);
    }

    /**
     * Only uri, str2 and str3 are stored; a and the three flags end as null and false whatever is
     * passed, and the public constructor passes empty strings for c and d.
     */
    private aq(String str, Uri uri, String str2, String str3, boolean z, boolean z2, boolean z3) {
        this.a = null;
        this.b = uri;
        this.c = str2;
        this.d = str3;
        this.e = false;
        this.f = false;
        this.g = false;
    }

    public final ag<Double> a(String str, double defaultValue) {
        return ag.a(this, str, defaultValue);
    }

    public final ag<Integer> a(String str, int defaultValue) {
        return ag.a(this, str, defaultValue);
    }

    public final ag<Long> a(String str, long j) {
        return ag.a(this, str, j);
    }

    public final ag<String> a(String str, String str2) {
        return ag.a(this, str, str2);
    }

    public final ag<Boolean> a(String str, boolean z) {
        return ag.a(this, str, z);
    }

    private final String a;
    final Uri b;
    final String c;
    final String d;
    private final boolean e, f, g;
}

/*
 * Keeps an ap owner, passed to c.a before it is stored, and declares three empty nested classes.
 */
package com.google.firebase.a;

import com.google.android.gms.c.ap;

public final class a {
    private final ap a;

    public a(ap owner) {
        com.google.android.gms.common.internal.c.a(owner);
        this.a = owner;
    }

    public static class a_2 {
    }

    public static class c {
    }

    public static class b {
    }
}

// Stand-in for Play Services' Preconditions (com.google.android.gms.common.internal.c).
package com.google.android.gms.common.internal;

public class c {

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

/*
 * Exposes the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ralneno.laysa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.ralneno.laysa.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the C2D_MESSAGE permission name as a constant for code.
 */
package com.miribex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miribex.permission.C2D_MESSAGE";
    }
}

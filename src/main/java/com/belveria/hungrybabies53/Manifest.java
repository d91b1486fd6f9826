/*
 * Declares the C2D_MESSAGE permission constant here too, with the same string value.
 */
package com.belveria.hungrybabies53;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.belveria.hungrybabies53.permission.C2D_MESSAGE";
    }
}

/*
 * Provides the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.belratix.permissionsrequester;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.belveria.hungrybabies53.permission.C2D_MESSAGE";
    }
}

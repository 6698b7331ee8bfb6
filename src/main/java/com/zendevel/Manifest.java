/*
 * Holds permission name strings for the com.zendevel package as nested constants.
 */
package com.zendevel;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zendevel.permission.C2D_MESSAGE";

        public static final String JPUSH_MESSAGE = "com.zendevel.permission.JPUSH_MESSAGE";
    }
}

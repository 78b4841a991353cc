package com.vallaro;

/**
 * Automatic permissions for Maps API V2 based applications.
 */
public final class Manifest {
    /**
     * Android checks permissions by exact name, so these strings must match the names declared in
     * the app manifest.
     */
    public static final class permission {
        /**
         * Allows an application to receive maps information.
         */
        public static final String MAPS_RECEIVE="com.vallaro.permission.MAPS_RECEIVE";
        
        /**
         * Allows an application to receive C2D messages.
         */
        public static final String C2D_MESSAGE = "com.vallaro.permission.C2D_MESSAGE";
    }
}

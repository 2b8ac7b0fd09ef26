/*
 * Holds the three permission name strings for download manager access, advanced access and sending
 * completion intents, as constants to use wherever Android expects a permission name.
 */
package com.lanvovio.downloadprovider;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.lanvovio.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.lanvovio.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.lanvovio.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}

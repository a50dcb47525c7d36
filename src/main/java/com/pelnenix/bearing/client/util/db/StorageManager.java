package com.pelnenix.bearing.client.util.db;

/**
 * Knows the event in use and where its database is downloaded and unzipped.
 */
public final class StorageManager {
    private static String currentEventOid;

    private StorageManager() {
    }

    public static void setCurrentEventOid(String eventOid) {
        currentEventOid = eventOid;
    }

    public static String getCurrentEventOid() {
        return currentEventOid;
    }

    /**
     * @return the path of the event's downloaded database archive
     */
    public static String getEventDBSourceName(String eventOid) {
        return String.format("%s/%s.zip", DatabaseHelper.getAbsoluteDatabaseStoragePath(), eventOid);
    }

    /**
     * @return the file name of the current event's database
     */
    public static String getEventDBName() {
        return String.format("%s.sqlite3", currentEventOid);
    }
}

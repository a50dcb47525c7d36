package com.pelnenix.bearing.client.annotation;

/**
 * Marks the database context a helper works in.
 */
public @interface DBContext {
    /**
     * The kinds of database: the application database, or the database of one event.
     */
    enum DBContextType {
        APP,
        EVENT
    }
}

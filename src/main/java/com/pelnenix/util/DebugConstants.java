package com.pelnenix.util;

/**
 * Switches for debug output.
 */
public final class DebugConstants {
    public static final boolean DEBUG_SQL = false;

    private DebugConstants() {
    }
}

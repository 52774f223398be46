/*
 * Single cursor helper that looks up a column's position by name through
 * Cursor.getColumnIndexOrThrow.
 */
package app.util;

import android.database.Cursor;

public class Utils {
    /** The index of the named column; a missing column throws IllegalArgumentException. */
    public static int columnIndexOf(Cursor cursor, String name) {
        return cursor.getColumnIndexOrThrow(name);
    }
}

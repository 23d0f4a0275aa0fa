package com.beltador.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name, so that code can name texts that the app ships.
 */
public class ResourceUtil {

    /**
     * The text of the string resource with this name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}

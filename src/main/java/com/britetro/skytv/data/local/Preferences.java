package com.britetro.skytv.data.local;

import com.britetro.skytv.common.Global;

/**
 * Reads the app's settings, the same store that Global.editor writes.
 */
public class Preferences {

    public static boolean getBoolean(String key, boolean defValue) {
        return Global.Preferences.getBoolean(key, defValue);
    }
}

/*
 * Wraps one private SharedPreferences file with typed put and get, and a clear that wipes every
 * key in it.
 */
package com.velsarex.zhengbei.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the login values in the same "userinfo" preferences file that MyApp reads.
 * The type of the default value picks the getter, so get(c, "user_id", 0) gives an Integer.
 */
public class SPUtils {
    public static final String FILE_NAME = "userinfo";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // put picks the setter from the runtime type of the value. Integer, Boolean, Long and
        // Float keep their type, and anything else is stored as its String.valueOf text, so a null
        // value is saved as the text "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background and reports no failure, but the new value can be
        // read at once within this process.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Callers must pass a default of the type the key was stored with, since SharedPreferences
        // throws ClassCastException when the stored type differs.
        return sp.getString(key, (String) defaultObject);
    }

    public static void clear(Context context) {
        // Removes every key in the file, so login values such as user_id read back as their
        // defaults afterwards.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

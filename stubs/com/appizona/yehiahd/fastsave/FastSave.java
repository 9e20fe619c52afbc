// Stand-in for FastSave (com.appizona.yehiahd:fastsave), a small SharedPreferences helper library.
// It is not served by any package registry reachable here, so this replacement is written from the
// app's one call, FastSave.init(Context) in MyApplication: it keeps the application's preferences
// that the library saves to. Nothing in the app reads or writes through it.
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public final class FastSave {

    /** Name of the preferences file that this helper saves to. */
    static final String PREFERENCES_NAME = "fastsave";

    /** The preferences bound by the last init, or null before any. */
    static volatile SharedPreferences preferences;

    private FastSave() {
    }

    /** Binds the helper to the application's preferences; a later call rebinds it. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

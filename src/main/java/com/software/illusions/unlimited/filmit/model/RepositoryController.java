/*
 * Persists one value of type T as JSON under a single key in a named private SharedPreferences
 * file, using the app's shared Gson instance. Subclasses supply the file and key names. The
 * constructor calls getRepositoryName() before the subclass constructor body runs, so that method
 * must not depend on subclass fields.
 */
package com.software.illusions.unlimited.filmit.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.lang.reflect.Type;

public abstract class RepositoryController<T> {
    public final SharedPreferences preferences;
    public RepositoryController() {
        preferences = FilmItApp.getInstance().getSharedPreferences(getRepositoryName(), Context.MODE_PRIVATE);
    }

    public abstract String getFieldName();

    public abstract String getRepositoryName();


    // Falls back to the given default when nothing is stored or parsing fails
    @SuppressWarnings("unchecked")
    public T get(T defaultVal) {
        long time = System.currentTimeMillis();
        String json = preferences.getString(getFieldName(), null);

        T val = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The runtime class of defaultVal is the target type, so defaultVal must be
                // non-null once JSON is stored; when nothing is stored, a null default is simply
                // returned.
                val = (T) FilmItApp.getGson().fromJson(json, (Type) defaultVal.getClass());
            } catch (Throwable e) {
                e.printStackTrace();
                // A parse failure is logged with the raw JSON, and val stays null, so the call
                // falls through to defaultVal.
                FirebaseCrashlytics.getInstance().log("4");
                FirebaseCrashlytics.getInstance().log(json);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            DebugUtils.log(this, getRepositoryName() + "get time " + (System.currentTimeMillis() - time));
            if (val != null) {
                return val;
            }
        }

        return defaultVal;
    }

    public void put(T value) {
        SharedPreferences.Editor editor = preferences.edit();

        long time = System.currentTimeMillis();
        try {
            // If serialization throws, the editor is still applied without this key, leaving the
            // previously stored value in place.
            editor.putString(getFieldName(), FilmItApp.getGson().toJson(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugUtils.log(this, getRepositoryName() + " put time " + (System.currentTimeMillis() - time));

        // apply() writes to disk asynchronously, but the in-memory preferences update at once, so
        // an immediate get() sees the new value.
        editor.apply();
    }
}

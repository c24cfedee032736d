/*
 * Appends clean records to a JSON array kept as one string in private SharedPreferences, trimmed
 * to the newest 100. logClean and addRecord do the same thing.
 */
package com.lorvaria.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clean log: one record (kind and time) per clean. Kinds used: 2 boost after the confirm
 * sheet, 3 boost with usage access, 4 junk clean.
 */
public class CleanLogUtils {
    static final String PREFS = "clean_log";
    static final String KEY_RECORDS = "records";
    private static final int MAX_RECORDS = 100;

    public static void logClean(Context context, int type) {
        addRecord(context, type);
    }

    /**
     * Synchronized so that two threads in the process cannot both read the old array and then each
     * write over the other's record.
     */
    public static synchronized void addRecord(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray records = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("time", System.currentTimeMillis());
            records.put(record);
            // Drops from the front, where the oldest records are: the 101st record removes the
            // first.
            while (records.length() > MAX_RECORDS) {
                records.remove(0);
            }
            prefs.edit().putString(KEY_RECORDS, records.toString()).apply();
        } catch (JSONException e) {
            // A stored value that is not a JSON array clears the whole log, and the record being
            // added is not kept.
            prefs.edit().remove(KEY_RECORDS).apply();
        }
    }
}

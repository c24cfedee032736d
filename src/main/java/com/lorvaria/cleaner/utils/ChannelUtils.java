/*
 * One static parser for channel strings; a null channel gives null.
 */
package com.lorvaria.cleaner.utils;

/** Channel names look like "name_id": the id is the part after the last '_' (the whole name if none). */
public class ChannelUtils {
    public static String getChannelId(String channel) {
        if (channel == null) {
            return null;
        }
        int idx = channel.lastIndexOf('_');
        // "store_1024" gives "1024", "a_b_7" gives "7", "store" gives "store", and a trailing '_'
        // gives "".
        return idx >= 0 ? channel.substring(idx + 1) : channel;
    }
}

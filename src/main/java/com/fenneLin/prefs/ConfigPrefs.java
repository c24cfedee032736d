package com.fenneLin.prefs;

/** Another name of com.fenneLin.storage.ConfigPrefs: the same store. */
public class ConfigPrefs extends com.fenneLin.storage.ConfigPrefs {
}

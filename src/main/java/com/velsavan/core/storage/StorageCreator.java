package com.velsavan.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Makes the key-value store behind a named set of preferences.
 */
public interface StorageCreator {
    SharedPreferences createInstance(String name, Context context);
}

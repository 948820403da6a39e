package com.velsavan.core.storage.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.velsavan.core.storage.StorageCreator;

/**
 * Preferences kept in MMKV, one MMKV instance per name. MMKV is set up on first use, so the
 * context is only needed on the first call.
 */
public class StorageCreatorMMKV implements StorageCreator {

    @Override
    public SharedPreferences createInstance(String name, Context context) {
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(context);
        }
        return MMKV.mmkvWithID(name);
    }
}

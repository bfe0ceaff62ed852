/*
 * An in-memory key-to-object cache for the whole process, held by an eagerly created singleton.
 * Entries stay until they are overwritten, removed or cleared. Storing null removes the key, and a
 * null key is accepted as a normal HashMap key.
 */
package com.ralvebex.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public class CacheUtils {
    private static CacheUtils ourInstance = new CacheUtils();
    @NonNull
    private HashMap<String, Object> mCache;

    private CacheUtils() {
        mCache = new HashMap<>();
    }

    public static CacheUtils getInstance() {
        return ourInstance;
    }

    public void clearCache(){
        mCache.clear();
    }

    @Nullable
    public Object getObjectForKey(@Nullable String key){
        return mCache.get(key);
    }

    public void setObjectForKey(@Nullable Object object, @Nullable String key){
        if(object == null){
            mCache.remove(key);
        }else{
            mCache.put(key , object);
        }
    }
}

package cn.norrovia.utils;

import android.content.Context;

import java.util.UUID;

/**
 * An id for this install of the game, made once and kept.
 */
public class ULUserId {
    private static final String CACHE = "ul_user_id";

    /**
     * Synchronized, so two first calls can't each make and store an id. commit() writes before
     * returning. The id is a UUID without dashes, 32 hex characters.
     */
    public static synchronized String get(Context context) {
        String id = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString("userId", id).commit();
        }
        return id;
    }
}

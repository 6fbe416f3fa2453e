package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Premium is 1 for a premium user and 0, the default, for everyone
 * else; the app itself never sets it.
 */
public class Prefs {
    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public int getPremium() {
        return preferences.getInt("premium", 0);
    }
}

package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.AudioPath;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the stored audio path settings, opened once a screen that lists audio files starts.
 */
public class PathPref {
    static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("PathPref", Context.MODE_PRIVATE);
    }
}

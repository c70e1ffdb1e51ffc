// Stand-in for the YouTube player library, which no registry serves: no video is played.
package com.google.android.youtube.player;

import android.content.Context;

/** The stand-in player is always there. */
public final class YouTubeApiServiceUtil {
    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}

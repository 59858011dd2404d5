/*
 * Holds process-wide playback settings read by the speech player, and picks the REST endpoint: the
 * development host when Utils reports a dev environment, otherwise the production host.
 */
package tts.player;

import android.content.Context;
import android.media.AudioManager;

import tts.util.Utils;

public class ApiConfig {
    public static int streamType = AudioManager.STREAM_MUSIC;
    public static boolean manageVolume = false;

    public static String getApiUrl(Context context) {
        if (Utils.isDevEnvironment(context)) {
            return "https://dev.ispeech.org/api/rest";
        } else {
            return "https://api.ispeech.org/api/rest";
        }
    }
}

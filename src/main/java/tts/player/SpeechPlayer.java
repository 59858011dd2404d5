/*
 * Plays text-to-speech audio by building a conversion request URL from the API key, text, optional
 * voice, encoded metadata and extra parameters, then streaming it through one shared MediaPlayer.
 * getInstance must run first because it creates the singleton and the static player, which
 * isPlaying, speak and the listener setters all use. speak prepares the player synchronously under
 * the instance lock. It may raise a muted stream's volume, and restoreVolume puts it back on
 * completion or on any exception.
 */
package tts.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import tts.util.Metadata;
import tts.util.UrlBuilder;
import tts.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class SpeechPlayer {
	/**
	 * isPlaying and speak lock on this object, so they need getInstance to have set it.
	 */
	private static volatile SpeechPlayer instance = null;
	/**
	 * Static and shared by every call, so each speak resets it and replaces any playback still
	 * running.
	 */
	private static MediaPlayer mediaPlayer;

	private String baseUrl;
	private String apiKey;
    private String voice;

	/**
	 * Copied from ApiConfig when the instance is built, so later changes to ApiConfig.streamType
	 * reach an existing instance only through setStreamType.
	 */
	private int streamType = ApiConfig.streamType;

	// volume code
	private int savedVolume;
	/**
	 * speak sets this only when it raised a muted stream, and restoreVolume clears it, so
	 * savedVolume is written back at most once per raise.
	 */
	private boolean volumeAdjusted = false;
	private MediaPlayer.OnCompletionListener completionListener;

	private Metadata metadata = new Metadata();
	/**
	 * Each entry is sent as its own request parameter after the fixed ones, and this class never
	 * adds to it.
	 */
	private Map<String, String> extraParams = new HashMap<String, String>();

	private SpeechPlayer(String baseUrl, String apiKey) {
		this.apiKey = apiKey;
		this.baseUrl = baseUrl;
	}

	/**
	 * Only the first call's baseUrl and apiKey are kept, and later calls return the same instance.
	 */
	public static SpeechPlayer getInstance(String baseUrl, String apiKey) {
		if (null == instance) {
			instance = new SpeechPlayer(baseUrl, apiKey);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return instance;
	}

	public boolean isPlaying() {
		synchronized (instance) {
			if (mediaPlayer != null) {
				return mediaPlayer.isPlaying();
			}
			return false;
		}
	}

	public void setStreamType(int type) {
		streamType = type;
	}

	public void setMetadata(Metadata meta) {
		metadata = meta;
	}

	/**
	 * Called when playback ends, after a volume raised by speak has been set back.
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void setErrorListener(MediaPlayer.OnErrorListener l) {
		mediaPlayer.setOnErrorListener(l);
	}

	public void setPreparedListener(MediaPlayer.OnPreparedListener l) {
		mediaPlayer.setOnPreparedListener(l);
	}

	public void setCallback(SpeechPlayer.Callback l) {
	}

    public void setVoice(String v) {
        this.voice = v;
    }

	/**
	 * Builds the conversion request URL for the given text and plays the
	 * resulting audio stream.
	 */
	public void speak(Context context, String text) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(streamType);
        // This applies only when volume management is on and the playback stream is muted. It
        // raises the volume to half the maximum, e.g. a maximum of 15 gives 7 through integer
        // division, until the playback ends or fails.
        if (ApiConfig.manageVolume && volume <= 0) {
            volumeAdjusted = true;
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // This is read after the ringer switches to normal, so restoreVolume writes back the
            // level from that point.
            savedVolume = audio.getStreamVolume(streamType);
            int halfVolume = audio.getStreamMaxVolume(streamType) / 2;
            audio.setStreamVolume(streamType, halfVolume, AudioManager.FLAG_SHOW_UI);
        }

		try {
			// The fixed parameters come first, then voice, metadata and the extras, in that order.
			List<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", apiKey));
			params.add(new BasicNameValuePair("text", text));
            params.add(new BasicNameValuePair("deviceType", "android"));
			params.add(new BasicNameValuePair("action", "convert"));

            if (voice != null) {
                params.add(new BasicNameValuePair("voice", voice));
            }

			if (metadata != null) {
				// The serialized metadata passes through Utils.encode and is turned into a String
				// before it is sent as one parameter.
				params.add(new BasicNameValuePair("meta",
						new String(Utils.encode(metadata.serialize()))));
			}

			if (extraParams != null && extraParams.size() > 0) {
				for (String k : extraParams.keySet()) {
					params.add(new BasicNameValuePair(k, extraParams.get(k)));
				}
			}

			String url = UrlBuilder.build(baseUrl, params);

			// reset clears the previous source so that a new one can be set, and prepare blocks
			// until the stream can start.
			synchronized (instance) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setAudioStreamType(streamType);
				mediaPlayer.prepare();
			}
			// This is replaced on every call and wraps the caller's listener, so the volume is
			// restored before the caller hears of completion.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					restoreVolume(audio);
					if (completionListener != null) completionListener.onCompletion(mp);
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			// A failure to build the URL or prepare the player is only logged and the volume
			// restored, so the caller gets no error.
			e.printStackTrace();
			restoreVolume(audio);
		}
	}

	/**
	 * Both the completion path and the failure path call this, and the flag keeps a second call
	 * from doing anything.
	 */
	private void restoreVolume(AudioManager audio) {
		if (volumeAdjusted) {
			audio.setStreamVolume(streamType, savedVolume, AudioManager.FLAG_SHOW_UI);
			volumeAdjusted = false;
		}
	}

	public interface Callback {
	}
}

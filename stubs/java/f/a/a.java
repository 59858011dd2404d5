// Stand-in for the speech SDK's speaker (compiled name f.a.a): hands each text on to the project's
// own tts.player.SpeechPlayer, which builds the request URL and plays it with MediaPlayer.
package f.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tts.player.ApiConfig;
import tts.player.SpeechPlayer;

public class a {

	// Manifest <meta-data> holding the speech API key.
	private static final String API_KEY = "tts.player.API_KEY";

	private final Context context;
	private final SpeechPlayer player;
	private b_2 listener;

	private a(Context context, SpeechPlayer player) {
		this.context = context;
		this.player = player;
	}

	public static a n(Context context) throws f.a.d.b_2 {
		String key = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) key = info.metaData.getString(API_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			// No key can be read.
		}
		if (key == null || key.length() == 0) throw new f.a.d.b_2();
		return new a(context, SpeechPlayer.getInstance(ApiConfig.getApiUrl(context), key));
	}

	public void p(b_2 l) { listener = l; }

	public void q(String voice) { player.setVoice(voice); }

	public void s(String text) throws f.a.d.a, f.a.d.c_2 {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) throw new f.a.d.c_2();
		if (player.isPlaying()) throw new f.a.d.a();

		final b_2 l = listener;
		player.setPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp) { l.d(); }
		});
		player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer mp) { l.b(); }
		});
		player.setErrorListener(new MediaPlayer.OnErrorListener() {
			@Override public boolean onError(MediaPlayer mp, int what, int extra) {
				l.c(new Exception("Playback error " + what + "/" + extra));
				return true;
			}
		});
		player.speak(context, text);
		// speak() swallows a failed request or prepare, which MediaPlayer does not report to the
		// error listener; nothing playing afterwards means it failed.
		if (!player.isPlaying()) l.c(new Exception("Speech could not be played"));
	}
}

// Stand-in for the speech SDK's tts.util.Utils: the two helpers tts.player uses.
package tts.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

public class Utils {

	public static boolean isDevEnvironment(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}

// Stand-in for the speech SDK's tts.util.Metadata: the device info SpeechPlayer sends with each
// request (as the Base64 "meta" parameter).
package tts.util;

import android.os.Build;

public class Metadata {

	public byte[] serialize() {
		return ("model=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK_INT).getBytes();
	}
}

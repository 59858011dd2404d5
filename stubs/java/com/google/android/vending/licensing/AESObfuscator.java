// Stand-in for the licensing library's AESObfuscator: a plain holder; the licence service can't
// be had here.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) { }
}

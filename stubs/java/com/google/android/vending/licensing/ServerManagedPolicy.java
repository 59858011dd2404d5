// Stand-in for the licensing library's ServerManagedPolicy: a plain holder; the licence service
// can't be had here.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) { }
}

package com.milenex.ref.grkodrus.free;

import java.nio.charset.Charset;

/**
 * Turns an article's descrblob, its HTML as UTF-8 text, into a String.
 */
public class StringDecoder {

	public String decode(byte[] blob) {
		if (blob == null) {
			return "";
		}
		return new String(blob, Charset.forName("UTF-8"));
	}
}

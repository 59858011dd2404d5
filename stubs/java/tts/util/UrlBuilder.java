// Stand-in for the speech SDK's tts.util.UrlBuilder: the base URL with the URL-encoded pairs as
// its query.
package tts.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class UrlBuilder {

	public static String build(String baseUrl, List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(baseUrl).append('?');
		for (int i = 0; i < params.size(); i++) {
			NameValuePair pair = params.get(i);
			if (i > 0) url.append('&');
			url.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return url.toString();
	}
}

/*
 * Reads styling values such as text color, text size, paddings, background and font from an XML
 * asset into a map keyed by tag name. A separate helper runs an HTTP GET and returns the response
 * body as a stream. The two methods do not call each other.
 */
package com.fenrovex.designs1;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityIdParse {

	/**
	 * These strings are both the XML tag names that are matched and the keys of the returned map.
	 */
	public static String textcolor = "textcolor";
	public static String textsize = "textsize";
	public static String padding_top = "padding_top";
	public static String padding_bottom = "padding_bottom";
	public static String padding_left = "padding_left";
	public static String padding_right = "padding_right";
	public static String background = "background";
	public static String font = "font";

	public static InputStream getUrlData(String url)
			throws URISyntaxException, ClientProtocolException, IOException {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = client.execute(method);
		// The caller must close the returned stream. The status code is not checked, so an error
		// response's body comes back too. A malformed URL throws URISyntaxException before any
		// request is made.
		return res.getEntity().getContent();
	}

	public static HashMap<String, String> XMLparse(Context context, String path) {
		HashMap<String, String> allProperty = new HashMap();
		// The asset stream is closed when the try ends, parsed or not.
		try (InputStream in = context.getAssets().open(path)) {
			boolean flag = false;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xrp = factory.newPullParser();
			xrp.setInput(in, "UTF-8");
			String startTag = "";
			// Example: <textsize>14</textsize> yields textsize → 14, and a later tag of the same
			// name overwrites that value. Unknown tags are skipped.
			for (; xrp.getEventType() != XmlPullParser.END_DOCUMENT; xrp.next()) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					startTag = xrp.getName();
					flag = true;
				}
				// only the first text after a start tag is the value
				if (xrp.getEventType() == XmlPullParser.TEXT && flag) {
					String s = xrp.getText();
					flag =false;
					if (startTag.equals(textcolor)) {
						allProperty.put(textcolor, s);
						Log.w(textcolor, s);
					} else if (startTag.equals(textsize)) {
						allProperty.put(textsize, s);
						Log.w(textsize, s);
					} else if (startTag.equals(padding_top)) {
						allProperty.put(padding_top, s);
						Log.w("content", s);
					} else if (startTag.equals(padding_bottom)) {
						allProperty.put(padding_bottom, s);
						Log.w("content", s);
					} else if (startTag.equals(padding_left)) {
						allProperty.put(padding_left, s);
						Log.w("content", s);
					} else if (startTag.equals(padding_right)) {
						allProperty.put(padding_right, s);
						Log.w("content", s);
					} else if (startTag.equals(background)) {
						allProperty.put(background, s);
						Log.w(background, s);
					} else if (startTag.equals(font)) {
						allProperty.put(font, s);
						Log.w(font, s);
					}
				}
			}

			return allProperty;
		} catch (XmlPullParserException | IOException e) {
			// A parse or read error returns null, while a file with no known tags returns an empty
			// map.
			allProperty = null;
		}
		return allProperty;
	}
}

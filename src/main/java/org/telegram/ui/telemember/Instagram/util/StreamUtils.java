/*
 * Reads an entire input stream as text in the platform default charset, joining its lines without
 * their line breaks.
 */
package org.telegram.ui.telemember.Instagram.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

	/**
	 * A null stream gives "" instead of throwing; otherwise the stream is closed in the finally
	 * block even when reading fails, and read errors propagate.
	 */
	public static String readStream(InputStream stream) throws IOException {
		String result = "";
		StringBuilder sb;
		BufferedReader reader;
		if (stream != null) {
			sb = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader(stream));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
                stream.close();
			}
			result = sb.toString();
		}
		return result;
	}
}

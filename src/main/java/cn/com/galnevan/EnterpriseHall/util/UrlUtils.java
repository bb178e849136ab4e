package cn.com.galnevan.EnterpriseHall.util;

/**
 * Helpers for download URLs.
 */
public class UrlUtils {

	/**
	 * A file name made from the URL's query values, or from its last path part when it has no
	 * query, keeping letters, digits, '-' and '_' only. For example
	 * ".../DownloadAppResource?AppVerId=42&ResourceType=APPPACKAGE" gives "42_APPPACKAGE".
	 */
	public static String toFileName(String url) {
		String source;
		int query = url.indexOf('?');
		if (query >= 0) {
			StringBuilder values = new StringBuilder();
			for (String pair : url.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (values.length() > 0) {
					values.append('_');
				}
				values.append(eq >= 0 ? pair.substring(eq + 1) : pair);
			}
			source = values.toString();
		} else {
			source = url.substring(url.lastIndexOf('/') + 1);
		}
		return source.replaceAll("[^A-Za-z0-9_-]", "");
	}
}

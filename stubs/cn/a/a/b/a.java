// Stand-in for the obfuscated downloader library's listener (cn.a.a.b.a), written from its
// callers in DownloadService.
package cn.a.a.b;

import java.io.File;

/**
 * Callbacks of one download, called on the downloader's worker thread.
 */
public interface a {

	void onPrepare();

	/** The server answered: the file name, the URL it came from and its length in bytes. */
	void onStart(String fileName, String realUrl, int fileLength);

	/** Percent done, 0 to 100. */
	void onProgress(int progress);

	void onFinish(File file);

	/** Stopped by the caller after the given number of bytes. */
	void onStop(int bytes);

	void onError(int status, String error);
}

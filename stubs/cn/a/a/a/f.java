// Stand-in for the obfuscated downloader library (cn.a.a.a.f), written from its callers in
// DownloadService: plain java.net HTTP on a small pool of worker threads.
package cn.a.a.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads files into a folder, one task per URL. u() gives the shared instance, G() turns logging
 * on, X() sets how many downloads run at once, a() starts one and w() stops one.
 */
public class f {

	private static final String TAG = "Downloader";
	private static f instance;

	private boolean debug;
	private int maxTasks = 1;
	private ExecutorService pool;
	private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<String, AtomicBoolean>();

	private f() {
	}

	public static synchronized f u(Context context) {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	/** Turns logging on or off. */
	public void G(boolean debug) {
		this.debug = debug;
	}

	/** How many downloads run at once; the others wait their turn. */
	public synchronized void X(int maxTasks) {
		this.maxTasks = Math.max(1, maxTasks);
		pool = null;
	}

	private synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(maxTasks);
		}
		return pool;
	}

	/**
	 * Downloads url into saveDir/fileName. A URL already downloading is not started twice.
	 */
	public void a(final String fileName, final String url, final String saveDir, final cn.a.a.b.a listener) {
		final AtomicBoolean active = new AtomicBoolean(true);
		if (running.putIfAbsent(url, active) != null) {
			return;
		}
		pool().execute(new Runnable() {
			@Override
			public void run() {
				download(fileName, url, saveDir, listener, active);
			}
		});
	}

	/** Stops the download of url; it reports onStop with the bytes written so far. */
	public void w(String url) {
		AtomicBoolean active = running.remove(url);
		if (active != null) {
			active.set(false);
		}
	}

	private void download(String fileName, String url, String saveDir, cn.a.a.b.a listener, AtomicBoolean active) {
		listener.onPrepare();
		HttpURLConnection connection = null;
		int written = 0;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				running.remove(url);
				listener.onError(status, "HTTP " + status);
				return;
			}
			int length = connection.getContentLength();
			listener.onStart(fileName, connection.getURL().toString(), length);
			File dir = new File(saveDir);
			dir.mkdirs();
			File file = new File(dir, fileName);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (!active.get()) {
						listener.onStop(written);
						return;
					}
					out.write(buffer, 0, n);
					written += n;
					if (length > 0) {
						int percent = (int) (written * 100L / length);
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.onProgress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			running.remove(url);
			if (debug) {
				Log.d(TAG, "downloaded " + written + " bytes to " + file);
			}
			listener.onFinish(file);
		} catch (Exception e) {
			running.remove(url);
			if (debug) {
				Log.d(TAG, "download failed: " + e);
			}
			listener.onError(-1, String.valueOf(e.getMessage()));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

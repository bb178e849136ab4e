package cn.com.galnevan.EnterpriseHall.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures and clears this app's cache (the cache folders and the image cache), telling the
 * listeners the new size on the main thread.
 */
public class DeviceManager {

	public interface DeviceListener {
		void onCacheSizeChanged(long size, String cacheSize);
	}

	private static DeviceManager instance;

	private final Context context;
	private final List<DeviceListener> listeners = new ArrayList<DeviceListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DeviceManager(Context context) {
		this.context = appContext(context);
	}

	public static synchronized DeviceManager getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new DeviceManager(context);
		}
		return instance;
	}

	public void addDeviceListener(DeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDeviceListener(DeviceListener listener) {
		listeners.remove(listener);
	}

	public void setListener(DeviceListener listener) {
		addDeviceListener(listener);
	}

	public void reload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifySize(getCacheSize());
			}
		}).start();
	}

	public void refreshCacheSize() {
		reload();
	}

	public void clearCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File dir : getCacheDirs()) {
					File[] children = dir.listFiles();
					if (children != null) {
						for (File child : children) {
							deleteRecursive(child);
						}
					}
				}
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearMemoryCache();
				}
				notifySize(getCacheSize());
			}
		}).start();
	}

	public long getCacheSize() {
		long size = 0;
		for (File dir : getCacheDirs()) {
			size += sizeOf(dir);
		}
		return size;
	}

	private List<File> getCacheDirs() {
		List<File> dirs = new ArrayList<File>();
		dirs.add(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			dirs.add(context.getExternalCacheDir());
		}
		if (ImageLoader.getInstance().isInited() && ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
			dirs.add(ImageLoader.getInstance().getDiskCache().getDirectory());
		}
		return dirs;
	}

	private void notifySize(final long size) {
		final String text = Formatter.formatFileSize(context, size);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DeviceListener listener : new ArrayList<DeviceListener>(listeners)) {
					listener.onCacheSizeChanged(size, text);
				}
			}
		});
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	public static boolean deleteFile(File file) {
		return deleteRecursive(file);
	}

	public static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		return file.delete();
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}

package cn.com.galnevan.EnterpriseHall.xmpp.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the chat and the app store.
 */
public class FileUtil {

	/**
	 * Bytes as B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static String formatSize(long size) {
		return formatFileSize(size);
	}

	/** The last part of a path. */
	public static String getName(String path) {
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** A new, time-named .mp4 file in the folder (created when missing). */
	public static File createFile(String dirPath) {
		File dir = new File(dirPath);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		return new File(dir, name);
	}
}

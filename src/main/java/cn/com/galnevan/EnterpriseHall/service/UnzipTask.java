package cn.com.galnevan.EnterpriseHall.service;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an inner app's zip into its folder in the background; entries that would land outside
 * the folder are skipped. The listener is called on the main thread when done.
 */
public class UnzipTask extends AsyncTask<Void, Void, Boolean> {

	public interface OnUnzipFinishListener {
		void onUnzipFinished();
	}

	private final String zipPath;
	private final String destDir;
	private OnUnzipFinishListener listener;

	public UnzipTask(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	public void setListener(OnUnzipFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			unzip(new File(zipPath), new File(destDir));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.onUnzipFinished();
		}
	}

	static void unzip(File zip, File dest) throws IOException {
		dest.mkdirs();
		String base = dest.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (!target.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out, buffer);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}

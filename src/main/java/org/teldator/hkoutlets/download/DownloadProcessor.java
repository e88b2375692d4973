/*
 * Thread that fetches one URL with Apache HttpClient and writes the body to a file in the target
 * directory, named after the last path segment. It reports through a DownloadHandler: the content
 * length when known, the running byte total after each chunk, the File on success, or the
 * exception text on failure. stopDownloadThenJoin sets a flag, aborts the request and waits for
 * the thread, after which neither a finish nor an error message is sent.
 */
package org.teldator.hkoutlets.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import android.util.Log;

/**
 * 下载线程: 把地址的内容存入目录, 以地址的最后一段为文件名
 */
public class DownloadProcessor extends Thread {
	public static final String TAG = "DownloadProcessor";

	public static class Download {
		public URL url;
		public File dir;
		/**
		 * Starts at -1; run never updates it and sends the length through the handler instead.
		 */
		public long length = -1;

		public Download(URL url, File dir) {
			this.url = url;
			this.dir = dir;
		}
	}

	private final Download mDownload;
	private final DownloadHandler mHandler;
	/**
	 * Volatile so that a stop set from another thread is seen by the read loop and the catch block
	 * on the download thread.
	 */
	private volatile boolean mStopped = false;
	/**
	 * Guarded by this: a stop either finds null, because the request is not built yet and the flag
	 * ends the loop, or finds the request and aborts it.
	 */
	private HttpGet mMethod;

	public DownloadProcessor(Download download, DownloadHandler handler) {
		mDownload = download;
		mHandler = handler;
	}

	public Download getDownload() {
		return mDownload;
	}

	@Override
	public void run() {
		DefaultHttpClient client = new DefaultHttpClient();
		InputStream in = null;
		OutputStream out = null;
		try {
			String path = mDownload.url.getPath();
			// For example, a path of /img/a/b.jpg gives b.jpg; a path ending in a slash gives an
			// empty name, so the File is the directory itself.
			File file = new File(mDownload.dir, path.substring(path.lastIndexOf('/') + 1));
			synchronized (this) {
				mMethod = new HttpGet(mDownload.url.toString());
			}
			HttpResponse resp = client.execute(mMethod);
			// Any status other than 200, including other 2xx codes, goes to the catch block as a
			// failure.
			if (resp.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + resp.getStatusLine().getStatusCode());
			}
			HttpEntity entity = resp.getEntity();
			long len = entity.getContentLength();
			// getContentLength is negative when the length is unknown, and then no length message
			// is sent.
			if (len >= 0) {
				mHandler.sendMessage(mHandler.obtainMessage(DownloadHandler.MSG_SET_LENGTH, Long.valueOf(len)));
			}
			in = entity.getContent();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long nreads = 0;
			int reads;
			// The stop flag is checked before each read, and a read of -1 ends the loop. Progress
			// is cumulative; for example a 10000-byte body read in full 4096-byte chunks reports
			// 4096, 8192 and 10000, though reads may be shorter.
			while (!mStopped && (reads = in.read(buffer)) >= 0) {
				nreads += reads;
				out.write(buffer, 0, reads);
				mHandler.sendMessage(mHandler.obtainMessage(DownloadHandler.MSG_ON_RECV, Long.valueOf(nreads)));
			}
			// A stopped download sends nothing and leaves the partly written file in place.
			if (!mStopped) {
				mHandler.sendMessage(mHandler.obtainMessage(DownloadHandler.MSG_FINISHED, file));
			}
		} catch (Exception e) {
			// Aborting during a stop makes execute or read throw; the flag keeps that from being
			// reported as an error.
			if (!mStopped) {
				Log.e(TAG, "download failed", e);
				mHandler.sendMessage(mHandler.obtainMessage(DownloadHandler.MSG_ERROR, e.toString()));
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			// The connection manager is shut down whether the download finished, failed or was
			// stopped.
			client.getConnectionManager().shutdown();
		}
	}

	/** 停止下载并等待线程结束 */
	public void stopDownloadThenJoin() {
		// The flag is set before the abort, so the exception the abort causes is already treated
		// as a stop.
		mStopped = true;
		synchronized (this) {
			if (mMethod != null) {
				mMethod.abort();
			}
		}
		// The interrupt also wakes the thread if it is blocked in an interruptible wait.
		interrupt();
		// join is retried when the calling thread is interrupted, so the method returns only once
		// the download thread has ended.
		while (true) {
			try {
				join();
				break;
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}
}

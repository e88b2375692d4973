/*
 * Loads bitmaps by URL through three levels: an in-memory map of soft references, then a file in
 * FileUtils.imgPath named after the URL's last path segment, then an HTTP download on a pool of
 * six threads. Memory or file hits return the bitmap at once. A download returns null and later
 * hands the bitmap to ImageCallback on the looper chosen at construction. The map is shared by the
 * caller and pool threads and is read and written only inside blocks synchronized on this loader.
 */
package org.teldator.hkoutlets.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	String imgPath;
	private ExecutorService executorService = Executors.newFixedThreadPool(6);
	Looper loop;
	/**
	 * Callbacks go to the looper of the thread that builds the loader, so imageLoaded runs on that
	 * thread.
	 */
	public AsyncImageLoader() {
		loop = Looper.myLooper();
	}
	public AsyncImageLoader(Looper looper) {
		loop = looper;
	}
	public Bitmap loadBitmap(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback) {
		
		SoftReference<Bitmap> softReference;
		synchronized (this) {
			if (imageCache.containsKey(imageUrl)) {
				softReference = imageCache.get(imageUrl);
				// The garbage collector may have cleared the soft reference; the lookup then falls
				// through to the disk file or a fresh download.
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
		}
		imgPath = FileUtils.imgPath
				+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
						imageUrl.length());
		if (new File(imgPath).exists()) {
			softReference = new SoftReference<Bitmap>(returnFileBitMap(imgPath));
			synchronized (this) {
				imageCache.put(imageUrl, softReference);
			}
			return softReference.get();
		} else {
			final Handler handler = new Handler(loop) {
				public void handleMessage(Message message) {
					imageCallback
							.imageLoaded((Bitmap) message.obj, imageView);
				}
			};
			// The downloaded bitmap is cached in memory only and not written to disk; a failed
			// download caches and delivers null.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					if (imageUrl == null || imageUrl.equals(""))
						return;
					Bitmap tempB = 	AsyncImageLoader.returnBitMap(imageUrl);
					synchronized (AsyncImageLoader.this) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(tempB));
					}
					Message message = handler.obtainMessage(0, tempB);
					handler.sendMessage(message);
				}
			});
			return null;
		}
	}
	public Bitmap returnFileBitMap(String string) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(string));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, ImageView imageView);
	}

	public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		SoftReference<Bitmap> softReference;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			if (conn == null) {
				return null;
			}
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				softReference = new SoftReference<Bitmap>(BitmapFactory
						.decodeStream(is));
			} finally {
				is.close();
			}
			return softReference.get();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * After close the cache map is null and the pool rejects new tasks, so loadBitmap must not be
	 * called again.
	 */
	public void close(){
		executorService.shutdown();
		synchronized (this) {
			imageCache.clear();
			imageCache=null;
		}
	}

}

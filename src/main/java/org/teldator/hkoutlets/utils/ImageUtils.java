/*
 * Image helpers for fetching a bitmap over HTTP, saving it as JPEG under FileUtils.imgPath, and
 * mirroring an image with a fading reflection. loadBitmapToSD chains the fetch and save on a new
 * thread and reports the saved path through a Handler. It names the file with
 * interceptStringLength, which keeps only the URL's last path segment.
 */
package org.teldator.hkoutlets.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teldator.hkoutlets.activities.IntoActivity;

public class ImageUtils {

	public final static String urlPath = "http://our.shopapp.example/";

	/**
	 * 通过网络获取bitmap
	 * 
	 * @param netUrl
	 *            网络地址
	 * @return 得到的bitmap 若差不到返回null
	 */
	public static Bitmap returnBitmapFormNet(String netUrl) {
		// Every exception is caught, so a malformed URL, connection error or undecodable data all
		// give null.
		URL myFileUrl = null;
		Bitmap myBitmap = null;
		try {
			myFileUrl = new URL(netUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			if (conn != null) {
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				myBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				myBitmap = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

	/**
	 * 将Bitmap存储到sd卡
	 * 
	 * @param bitmapName
	 *            存储spath的文件名 格式（res+filename）
	 * @param myBitmap
	 * @return
	 */
	public static boolean saveBitmapToSD(String bitmapName, Bitmap myBitmap) {

		String savePath = StaticMethod.createStr(FileUtils.imgPath,bitmapName);
		boolean okSave = false;
		File myFile = new File(savePath);
		// Returns true only when the file was newly created and written; an existing file is left
		// untouched and gives false. JPEG drops any alpha.
		if (!myFile.exists()) {
			myFile.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				if (myFile.createNewFile()) {
					fos = new FileOutputStream(myFile);
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					okSave = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return okSave;
	}

	/**
	 * 在线程中下载图片并存储到sd卡
	 * 
	 * @param netUrl
	 *            网络地址; the file name is its last path segment
	 * @param handler
	 *            once the file is saved, gets message what with the saved path
	 */
	public static void loadBitmapToSD(final String netUrl, final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Bitmap bitmap = returnBitmapFormNet(netUrl);
				String name = interceptStringLength(netUrl);
				if (bitmap != null && saveBitmapToSD(name, bitmap)) {
					handler.sendMessage(handler.obtainMessage(what, FileUtils.imgPath + name));
				}
			}
		}.start();
	}

	public static Bitmap getReflectionImage(Bitmap result) {
		Bitmap originalImage = result;
		Paint paintFont = null;

		// This sets the density on the caller's own bitmap.
		originalImage.setDensity(IntoActivity.screenDensity);
		final int width = originalImage.getWidth();
		final int height = originalImage.getHeight();
		// Space reserved above the image
		final int fontHeight = 0;
		// This will be used to separate the image and the reflection
		final int reflectionGap = 5;
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// e.g. for a 100x200 image the reflection is rows 100–199 flipped, and the output is
		// 100x300.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		final Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height
				+ height / 2 + fontHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		paintFont = new Paint(Paint.ANTI_ALIAS_FLAG);

		canvas.drawBitmap(originalImage, 0, fontHeight, null);
		// The reflection starts at y=205 after the 5-pixel gap, so its last 5 rows fall past the
		// 300-pixel canvas and are cut off.
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap + fontHeight, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0, bitmapWithReflection.getHeight()
						+ reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the area below the original at the gradient's alpha, fading from 0x70 to
		// transparent; ARGB_8888 above holds that alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + fontHeight, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		paintFont.setColor(Color.RED);
		return bitmapWithReflection;
	}

	public static String interceptStringLength(String string) {
		// With no '/', lastIndexOf gives -1 and start is 0, so the whole string is returned.
		int start = string.lastIndexOf("/") + 1;
		return string.substring(start);
	}

}

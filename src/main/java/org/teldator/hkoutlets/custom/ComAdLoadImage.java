/*
 * Loads an ad image by file name. download takes the part of the URL after the last slash and
 * tries the local copy through FileUtils.getImageSd; when that copy exists, it posts message 1 so
 * that the handler shows it on the UI thread. With no copy but with a network, a background thread
 * fetches the image from the image host joined with the URL. On success it posts message 1 and
 * starts a second thread that saves the image under the same name; without a network the view
 * falls back to the icon background.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

/**
 * @description 图片加载：优先读取本地缓存，否则从网络下载并保存
 */
public class ComAdLoadImage extends ImageView {

	// 图片的URL地址
	private String imgUrl = "空";
	private String imgName = "空"; // 图片名字
	// 数据对象
	Bitmap bitmap;
	static Bitmap failedBitmap;
	static Bitmap loadingBitmap;

	public ComAdLoadImage(Context context) {
		super(context);
	}

	public ComAdLoadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 下载完成
			case 1:

				if (bitmap != null) {
					// Wrapping the bitmap with IntoActivity.screenDensity scales it for the
					// screen.
					BitmapDrawable upDrawable = new BitmapDrawable(bitmap);
					upDrawable.setTargetDensity(IntoActivity.screenDensity);
					setImageDrawable(upDrawable);
				}
				break;
			}
		}
	};

	/**
	 * 下载
	 * 
	 * @param imgUrl
	 */
	public void download(String imgUrl) {
		// A null or blank URL shows the icon background and starts nothing.
		if (imgUrl == null || imgUrl.trim().equals("")) {
			setBackgroundResource(R.drawable.icon);
			return;
		}

		int index = imgUrl.lastIndexOf("/");
		// For a/b/c.png, lastIndexOf gives 3 and imgName becomes c.png; with no slash it gives -1
		// and the whole string is used.
		imgName = imgUrl.substring(index + 1);
		bitmap = FileUtils.getImageSd(imgName);
		if (bitmap == null) {
			this.handler.sendEmptyMessage(0);
			// The field is set before the thread starts because the download Runnable reads it.
			this.imgUrl = imgUrl;
			if (UrlServer.checkNetworkInfo()) {
				new Thread(download).start();
			} else {
				setBackgroundResource(R.drawable.icon);
			}
		} else {
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 线程下载图片
	 * */
	private Runnable download = new Runnable() {
		@Override
		public void run() {
			bitmap = UrlServer.returnBitMap(StaticMethod.createStr(new String[] {
					"http://images.shop.example/", imgUrl }));
			if (bitmap != null) {
				handler.sendEmptyMessage(1);
				// Saving runs on its own thread after the image is posted for display, and it uses
				// imgName as the file name.
				new Thread(save).start();
			} else {
				handler.sendEmptyMessage(2);
			}
		};
	};

	/**
	 * 保存图片
	 * */
	private Runnable save = new Runnable() {
		@Override
		public void run() {
			FileUtils.saveMyBitmap(imgName, bitmap);
		}
	};

}

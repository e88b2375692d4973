/*
 * Loads a remote image into an ImageView, using a local copy when FileUtils.getImageSd has one.
 * download takes the file name after the last slash. It posts message 1 for a cached image, posts
 * message 0 and starts a fetch thread when online, or shows the failure image when offline. The
 * fetch thread copies the name and URL under the view's lock and drops its result if a later
 * download has changed imgName; otherwise it posts 1 or 2 and saves the bitmap on a further
 * thread. The loading, failure and background drawables are static fields of StaticMethod, decoded
 * from skin images while still null, and shared by all views.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

/**
 * @description 图片加载：优先读取本地缓存，否则从网络下载并保存
 */
public class ComLoadImage extends ImageView {

	// 图片的URL地址
	private String imgUrl = "空";
	private String imgName = "空"; // 图片名字
	// 数据对象
	Bitmap bitmap;

	/**
	 * Does not load the shared drawables, and the handler skips any of them that are still null.
	 */
	public ComLoadImage(Context context) {
		super(context);
	}

	public ComLoadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComLoadImage);

		// Attribute index 0 names the loading image, 1 the failure image and 2 the background;
		// each is read only while its static field is still null.
		if (StaticMethod.loadingDrawable1 == null) {
			String loadingIamgePath = Skin.getSkinImg(array
					.getString(0));
			Bitmap loadingBitmap = BitmapFactory.decodeFile(loadingIamgePath);
			// The drawable is created even if decoding returned null, so once set the field is not
			// loaded again by later views.
			StaticMethod.loadingDrawable1 = new BitmapDrawable(loadingBitmap);
			StaticMethod.loadingDrawable1
					.setTargetDensity(IntoActivity.screenDensity);
		}

		if (StaticMethod.failedDrawable1 == null) {
			String failedImagePath = Skin.getSkinImg(array
					.getString(1));
			Bitmap failedBitmap = BitmapFactory.decodeFile(failedImagePath);
			StaticMethod.failedDrawable1 = new BitmapDrawable(failedBitmap);
			StaticMethod.failedDrawable1
					.setTargetDensity(IntoActivity.screenDensity);
		}

		if (StaticMethod.bgDrawable1 == null) {
			String bgImagePath = Skin.getSkinImg(array
					.getString(2));
			Bitmap bgBitmap = BitmapFactory.decodeFile(bgImagePath);
			StaticMethod.bgDrawable1 = new BitmapDrawable(bgBitmap);
			StaticMethod.bgDrawable1.setTargetDensity(IntoActivity.screenDensity);
		}
		array.recycle();
	}

	/**
	 * Message 0 shows the loading image, 1 shows the bitmap field and 2 shows the failure image,
	 * all on the looper of the thread that built the view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 正在下载
			case 0:
				if(StaticMethod.bgDrawable1!=null){
					setBackgroundDrawable(StaticMethod.bgDrawable1);
				}
				if (StaticMethod.loadingDrawable1 != null) {
					setImageDrawable(StaticMethod.loadingDrawable1);
				}

				break;
			// 下载完成
			case 1:
				// The bitmap field is read when the message is handled, so a newer download may
				// already have replaced it.
				if (bitmap != null) {
					BitmapDrawable upDrawable = new BitmapDrawable(bitmap);
					upDrawable.setTargetDensity(IntoActivity.screenDensity);
					if(StaticMethod.bgDrawable1!=null){
						setBackgroundDrawable(StaticMethod.bgDrawable1);
					}
					setImageDrawable(upDrawable);
				}
				break;
			// 下载失败
			case 2:
				if (StaticMethod.failedDrawable1 != null) {
					setImageDrawable(StaticMethod.failedDrawable1);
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
	public synchronized void download(String imgUrl) {
		// download holds the view's lock, which the fetch thread also takes, so imgName, imgUrl
		// and bitmap change together; a null or blank URL sets the failure image as background and
		// posts nothing.
		if (imgUrl == null || imgUrl.trim().equals("")) {
			setBackgroundDrawable(StaticMethod.failedDrawable1);
			return;
		}

		int index = imgUrl.lastIndexOf("/");
		// For a/b/c.png the name is c.png, and a URL without a slash is used whole.
		imgName = imgUrl.substring(index + 1);
		// The cache lookup runs on the caller's thread while the lock is held.
		bitmap = FileUtils.getImageSd(imgName);
		if (bitmap == null) {
			this.handler.sendEmptyMessage(0);
			// Set before the thread starts so that the fetch reads this call's URL.
			this.imgUrl = imgUrl;
			if (UrlServer.checkNetworkInfo()) {
				new Thread(download).start();
			} else {
				// Offline, the failure image goes to the background and message 2, queued after
				// message 0, puts the failure image in front.
				setBackgroundDrawable(StaticMethod.failedDrawable1);
				this.handler.sendEmptyMessage(2);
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
			final String name;
			final String url;
			// Copying under the lock gives the fetch a matching name and URL pair even if download
			// runs again meanwhile.
			synchronized (ComLoadImage.this) {
				name = imgName;
				url = imgUrl;
			}
			// The fetch runs outside the lock, so download on the UI thread does not wait on the
			// network.
			final Bitmap result = UrlServer.returnBitMap(StaticMethod.createStr(new String[] {
					"http://images.shop.example/", url }));
			synchronized (ComLoadImage.this) {
				// A later download call now owns this view.
				if (!name.equals(imgName)) {
					// Returning here posts nothing and saves nothing, leaving the view to the
					// newer call's messages.
					return;
				}
				// Storing under the same lock as the name check keeps a stale result from
				// overwriting a newer call's bitmap between the check and the store.
				bitmap = result;
			}
			if (result != null) {
				handler.sendEmptyMessage(1);
				// The save uses the captured name and result, so a later download that changes the
				// fields cannot mismatch the file name and the image.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.saveMyBitmap(name, result);
					}
				}).start();
			} else {
				// A null result posts 2, which swaps in the failure image and leaves the
				// background as it was.
				handler.sendEmptyMessage(2);
			}
		};
	};

}

/*
 * Shows a remote image in an ImageView, first reading a local copy through FileUtils.getImageSd
 * under the name after the url's last '/'. download() picks a state and sends the handler 0
 * (loading), 1 (show the bitmap field) or 2 (failed). On a cache miss with network it starts a
 * thread from downloadTask, which posts its result back to the handler thread and then saves the
 * bitmap to SD. The loading and failed drawables are static StaticMethod fields, shared by every
 * instance once one of them has built them.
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

public class ComLoadImage1 extends ImageView {
	Bitmap bitmap;


	/**
	 * 需要下载的图片完整路径，及本地保存的图片名
	 */
	private String imgUrl="空",imgName="空";
	/**
	 * Created with no Looper argument, so it runs on the thread that built the view;
	 * downloadTask's posted name check runs there too.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if(StaticMethod.loadingDrawable==null){
						StaticMethod.loadingDrawable=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
						StaticMethod.loadingDrawable.setTargetDensity(IntoActivity.screenDensity);
					}
					setImageDrawable(StaticMethod.loadingDrawable);

					break;
				case 1:
					// The bitmap field is read when the message is handled, not when it was sent,
					// so a null here leaves the current drawable as it is.
					if (bitmap != null) {
						BitmapDrawable upDrawable=new BitmapDrawable(bitmap);
						// 设置当前设备的像素密度
						upDrawable.setTargetDensity(IntoActivity.screenDensity);
						setImageDrawable(upDrawable);
					}

					break;
				case 2:
					if(StaticMethod.failedDrawable==null){
						StaticMethod.failedDrawable=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
						StaticMethod.failedDrawable.setTargetDensity(IntoActivity.screenDensity);
					}
					setImageDrawable(StaticMethod.failedDrawable);
					break;

			}
		}
	};

	/**
	 * 下载图片. The url and name are this call's own, and the image is shown only while the view
	 * still wants that name.
	 */
	private Runnable downloadTask(final String url, final String name) {
		return new Runnable() {
			public void run() {
				final Bitmap loaded=UrlServer.returnBitMap(StaticMethod.createStr(new String[]{"http://appimg.outlet.example/",url}));//下载图片
				handler.post(new Runnable() {
					public void run() {
						// A different imgName means download() was called for another image since
						// this task started, so its result is dropped; the SD save below still
						// happens.
						if (name.equals(imgName)) {
							bitmap = loaded;
							handler.sendEmptyMessage(loaded != null ? 1 : 2);//图片设置成功或失败
						}
					}
				});
				// Saves only after a successful fetch, under its own name, so a later download
				// call finds the file locally.
				if(loaded!=null){
					FileUtils.saveMyBitmap(name, loaded);//在SD保存图片
				}
			}
		};
	}

	public ComLoadImage1(Context context) {
		super(context);
	}

	public ComLoadImage1(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute 0 names the loading skin image and attribute 1 the failed one. Each is decoded
		// only while its shared drawable is still null, so attributes on later instances have no
		// effect.
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.ComLoadImage);// 在属性中获取加载中的图片名称
		if(StaticMethod.loadingDrawable==null){
			String  imagePath1=Skin.getSkinImg(a.getString(0));
			Bitmap bitmap1= BitmapFactory.decodeFile(imagePath1);
			StaticMethod.loadingDrawable=new BitmapDrawable(bitmap1);
			StaticMethod.loadingDrawable.setTargetDensity(IntoActivity.screenDensity);
		}
		if(StaticMethod.failedDrawable==null){
			String  imagePath2=Skin.getSkinImg(a.getString(1));
			Bitmap bitmap2= BitmapFactory.decodeFile(imagePath2);
			StaticMethod.failedDrawable=new BitmapDrawable(bitmap2);
			StaticMethod.failedDrawable.setTargetDensity(IntoActivity.screenDensity);
		}
		a.recycle();

	}

	/**
	 * 下载图片，及本地图片是否存在
	 * @param _imgUrl
	 *            完整图片路径
	 */
	public void download(String _imgUrl){

		// A blank url sets the failed drawable as the background, not the image, and keeps
		// imgName, so a pending task for the old name can still show its result.
		if(_imgUrl==null||_imgUrl.trim().equals("")){
			setBackgroundDrawable(StaticMethod.failedDrawable);
			return;
		}
		//截取图片的名称并保存图片路储
		imgName=_imgUrl.substring(_imgUrl.lastIndexOf("/")+1);

		bitmap=FileUtils.getImageSd(imgName);

		if(bitmap==null){//判断是否存在相应的SD图片

			handler.sendEmptyMessage(0);//设置为加载中

			imgUrl=_imgUrl;//保存路径在全局变量中
			if(UrlServer.checkNetworkInfo()){
				new Thread(downloadTask(_imgUrl, imgName)).start();//开启查源
			}else{
				handler.sendEmptyMessage(2);//设置下载失败
			}

		}else{
			handler.sendEmptyMessage(1);//图片设置成功
		}

	}
}

/*
 * Shows a remote image in an ImageView, first trying FileUtils.getImageSd under the name after the
 * url's last '/'. The loading and failed images are decoded from the skin files
 * img_shangpu_jiazai.png and img_shangpu_moren.png. download() records imgUrl, then queues message
 * 0, 1 or 2 for the handler; on a miss with network it runs the shared download Runnable on a new
 * thread. That Runnable reads imgUrl when it starts, saves a fetched bitmap to SD on another
 * thread, and posts the result back, where it is applied only if imgUrl is unchanged.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

public class ComLoadImage3 extends ImageView {
	Bitmap bitmap1,bitmap2,bitmap3;
	BitmapDrawable bd1,bd2,bd3;
	String imagePath1,imagePath2,imagePath3;

	/**
	 * 需要下载的图片完整路径，及本地保存的图片名
	 */
	private String imgUrl="空",imgName="空";
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.e("开始设置为加载中",imgName);
				imagePath1=Skin.getSkinImg("img_shangpu_jiazai.png");
				bitmap1= BitmapFactory.decodeFile(imagePath1);
				if(bitmap1!=null){
					bd1=new BitmapDrawable(bitmap1);
					bd1.setTargetDensity(IntoActivity.screenDensity);
					setImageDrawable(bd1);
				}
				break;
			case 1:
				if (bitmap2 != null) {
					Log.e("下载到图片",imgName);
					bitmap2.setDensity(IntoActivity.screenDensity);
					BitmapDrawable  bitmapDrawable=new BitmapDrawable(bitmap2);
					bitmapDrawable.setTargetDensity(IntoActivity.screenDensity);
					setImageDrawable(bitmapDrawable);
				}
				break;
			case 2:
				Log.e("设置图片为下载失败",imgName);
				imagePath3=Skin.getSkinImg("img_shangpu_moren.png");
				bitmap3= BitmapFactory.decodeFile(imagePath3);
				if(bitmap3!=null){
					bd3=new BitmapDrawable(bitmap3);
					bd3.setTargetDensity(IntoActivity.screenDensity);
					setImageDrawable(bd3);//关联到Drawable
				}
				break;

			}
		}
	};

	/**
	 * 下载图片
	 */
	private Runnable download=new Runnable() {

		public void run() {
			Log.e("开始下载图片",imgName);
			// The url is captured once, so the fetch, the saved name and the staleness check below
			// all use the same value.
			final String url=imgUrl;
			final String name=url.substring(url.lastIndexOf("/")+1);
			final Bitmap bmp=UrlServer.returnBitMap(StaticMethod.createStr(new String[]{"http://appimg.outlet.example/",url}));//下载图片
			if(bmp!=null){
				// Saves only after a successful fetch, under the name taken from this url, which
				// getImageSd reads back later.
				new Thread(new Runnable(){
					public void run(){
						FileUtils.saveMyBitmap(name, bmp);//在SD保存图片
					}
				}).start();
			}
			// Posted right after the SD save is started on its own thread, so showing the image
			// does not wait for the write.
			handler.post(new Runnable(){
				public void run(){
					// Comparing urls rather than names also drops results after a null or blank
					// download() call, because imgUrl is set before the blank check.
					if(!url.equals(imgUrl)){
						return;//the view now shows another image
					}
					bitmap2=bmp;
					// dispatchMessage calls handleMessage directly, since this runnable already
					// runs on the handler's thread; obtainMessage only supplies the what value.
					handler.dispatchMessage(handler.obtainMessage(bmp!=null?1:2));//1成功，2失败
				}
			});
		}
	};

	public ComLoadImage3(Context context) {
		super(context);
	}

	public ComLoadImage3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 下载图片，及本地图片是否存在
	 * @param _imgUrl
	 *            完整图片路径
	 */
	public void download(String _imgUrl){
		Log.e("传入下载连接",String.valueOf(_imgUrl));
		// Assigned first, so any pending download Runnable treats its result as stale even when
		// this call returns early.
		imgUrl=_imgUrl;//保存路径在全局变量中
		if(_imgUrl==null||_imgUrl.trim().equals("")){
			imagePath3=Skin.getSkinImg("img_shangpu_moren.png");
			bitmap3= BitmapFactory.decodeFile(imagePath3);
			if(bitmap3!=null){
				bd3=new BitmapDrawable(bitmap3);
				bd3.setTargetDensity(IntoActivity.screenDensity);
				setImageDrawable(bd3);//关联到Drawable
			}
			return;
		}

		//截取图片的名称并保存图片路储
		imgName=_imgUrl.substring(_imgUrl.lastIndexOf("/")+1);

		bitmap2=FileUtils.getImageSd(imgName);

		if(bitmap2==null){//判断是否存在相应的SD图片
			Log.e("本地无数据",imgName);
			handler.sendEmptyMessage(0);//设置为加载中
			if(UrlServer.checkNetworkInfo()){
				new Thread(download).start();//开启查源
			}else{
				imagePath3=Skin.getSkinImg("img_shangpu_moren.png");//设置下载失败
				handler.sendEmptyMessage(2);//设置下载失败
			}
			// setImageDrawable here acts at once, while messages 0 and 2 above take effect only
			// when the handler processes them.
			bitmap3= BitmapFactory.decodeFile(imagePath3);
			if(bitmap3!=null){
				bd3=new BitmapDrawable(bitmap3);
				bd3.setTargetDensity(IntoActivity.screenDensity);
				setImageDrawable(bd3);//关联到Drawable
			}

		}else{
			Log.e("本地有数据",imgName);
			handler.sendEmptyMessage(1);//图片设置成功
		}

	}

}

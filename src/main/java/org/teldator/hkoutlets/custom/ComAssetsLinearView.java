/*
 * Gives a RelativeLayout its background from one of two sources, both read from the
 * ComAssetsRelativeView attributes. It uses the skin image named by index 0 when Skin.getSkinImg
 * finds a path for it, and otherwise a packaged asset named by index 1. The asset name is the
 * value, then IntoActivity.getPx(), then .png, and only the asset bitmap is scaled to
 * IntoActivity.screenDensity.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.utils.StaticMethod;

/**
 * @description 背景图片相对布局
 */
public class ComAssetsLinearView extends RelativeLayout {

	public ComAssetsLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComAssetsRelativeView);

		String imageUp = array.getString(0);
		String tempViewUp = array.getString(1);

		// getSkinImg runs once to test for a path and again to fetch it; whenever a path exists
		// the skin branch is taken and the asset is never tried.
		if (imageUp != null && Skin.getSkinImg(imageUp) != null) {
			// 获取图片路径
			String path = Skin.getSkinImg(imageUp);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			// The skin bitmap keeps its default density, unlike the bitmap in the asset branch.
			setBackgroundDrawable(bd);
		} else {
			if (tempViewUp != null) {
				AssetManager assetManager = App.app.getResources().getAssets();
				InputStream tempUpStream = null;
				try {
					tempUpStream = assetManager.open(StaticMethod.createStr(new String[] {
							tempViewUp, IntoActivity.getPx(), ".png" }));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An asset that fails to open leaves the stream null, which gives no bitmap and no
				// background.
				Bitmap bitmap = BitmapFactory.decodeStream(tempUpStream);
				if (tempUpStream != null) {
					try {
						tempUpStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					setBackgroundDrawable(bd);
				}
			}
		}

		array.recycle();
	}
}

/*
 * Gives a LinearLayout a background from a packaged asset whose path is taken unchanged from
 * attribute index 0, with no suffix added. The stream is decoded and closed, and a bitmap is
 * scaled to IntoActivity.screenDensity before it becomes the background. With no attribute, no
 * asset or no decodable image, the background stays as it was.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.app.App;

/**
 * @description 背景图片线性布局
 */
public class ComAssetsView extends LinearLayout {

	public ComAssetsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComAssetsView);

		String imageUp = array.getString(0);

		if (imageUp != null) {
			AssetManager assetManager = App.app.getResources().getAssets();
			InputStream stream = null;
			try {
				// Unlike the other asset views, the value must already include its extension, as
				// in bg.png.
				stream = assetManager.open(imageUp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If opening failed, stream is null and no bitmap results.
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			if (stream != null) {
				try {
					stream.close();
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

		array.recycle();
	}
}

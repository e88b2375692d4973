/*
 * Sets a LinearLayout background from a packaged asset named by attribute index 0. The asset name
 * is the attribute value, then IntoActivity.getPx(), then .png, joined by StaticMethod.createStr.
 * The stream is decoded and closed, and the bitmap is scaled to IntoActivity.screenDensity; a
 * missing attribute or asset leaves the background unset.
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
import org.teldator.hkoutlets.utils.StaticMethod;

public class ComAssetsImageView extends LinearLayout {

	public ComAssetsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComAssetsImageView);

		String imageUp = array.getString(0);

		// 获取图片路径

		if (imageUp != null) {
			AssetManager assetManager = App.app.getResources().getAssets();
			InputStream stream = null;
			try {
				// For the value bg, the asset opened is bg followed by the getPx() string and
				// .png.
				stream = assetManager.open(StaticMethod.createStr(new String[] {
						imageUp, IntoActivity.getPx(), ".png" }));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is decoded before the stream is closed; if opening failed, stream stays
			// null and no bitmap results.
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
		// The array is recycled on both paths, including when the attribute is absent.
		array.recycle();
	}

}

/*
 * Gives a RelativeLayout a background from a packaged asset named by attribute index 0, with
 * IntoActivity.getPx() and .png appended through StaticMethod.createStr. The stream is decoded and
 * then closed, and a decoded bitmap is wrapped and scaled to IntoActivity.screenDensity. A missing
 * attribute or asset leaves the background unchanged.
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
import org.teldator.hkoutlets.utils.StaticMethod;

/**
 * @description 背景图片相对布局
 */
public class ComAssetsRelativeView extends RelativeLayout {

	public ComAssetsRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComAssetsRelativeView);

		String imageUp = array.getString(0);

		if (imageUp != null) {
			AssetManager assetManager = App.app.getResources().getAssets();
			InputStream stream = null;
			try {
				// For the value top, the asset opened is top followed by the getPx() string and
				// .png.
				stream = assetManager.open(StaticMethod.createStr(new String[] {
						imageUp, IntoActivity.getPx(), ".png" }));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Decoding reads the stream before the close below; if opening failed, stream stays
			// null and so does the bitmap.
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

		// The array is recycled once the string has been read, whichever path ran.
		array.recycle();
	}
}

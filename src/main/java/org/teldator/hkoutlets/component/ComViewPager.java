/*
 * Gives a ViewPager a background that is a state list of two skin images named by layout
 * attributes. Attribute index 1 gives the pressed-and-enabled image and index 0 gives the default
 * image. Skin.getSkinImg turns each name into a file path, which is decoded to a Bitmap and scaled
 * to IntoActivity.screenDensity. Both states go into one StateListDrawable, which becomes the
 * background.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

/**
 * 使用方法和ViewPager一样
 */
public class ComViewPager extends ViewPager {

	public ComViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ComViewPager);

		String imageDown = array.getString(1);
		String imageUp = array.getString(0);

		// The pressed state is added before EMPTY_STATE_SET because a StateListDrawable uses the
		// first entry that matches, and the empty set matches every state.
		StateListDrawable drawable = new StateListDrawable();
		// 获取图片路径

		if (imageDown != null && !imageDown.equals("")) {
			String path = Skin.getSkinImg(imageDown);
			// With no skin path the pressed entry is skipped, and only the default state remains.
			if (path != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				bd.setTargetDensity(IntoActivity.screenDensity);
				drawable.addState(View.PRESSED_ENABLED_STATE_SET, bd);
			}
		}

		if (imageUp != null && !imageUp.equals("")) {
			String path = Skin.getSkinImg(imageUp);
			FileInputStream stream = null;
			Bitmap bitmap = null;
			try {
				// The up image is read through a stream that is closed in finally; if opening or
				// decoding throws, bitmap stays null.
				stream = new FileInputStream(path);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(stream, null, opt);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTargetDensity(IntoActivity.screenDensity);
			drawable.addState(View.EMPTY_STATE_SET, bd);
		}

		setBackgroundDrawable(drawable);

		array.recycle();
	}
}

/*
 * Sets a TextView's text colour straight from two colour-string attributes, as ComTextView2 does,
 * with black when an attribute is missing. It also builds a pressed and normal background from two
 * image names resolved through Skin.getSkinImg. A malformed colour string makes Color.parseColor
 * throw during construction.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComTextView3 extends TextView {

	public ComTextView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.ComTextView);
		String color_up = a.getString(0);
		String color_down = a.getString(1);
		String image_up = a.getString(2);
		String image_down = a.getString(3);
		ColorStateList colorStateList;
		// 設置點擊狀態色
		int[] colors = new int[] {Color.parseColor(color_down == null ? "#000000" : color_down),
				Color.parseColor(color_up == null ? "#000000" : color_up) };
		// The first matching row wins: pressed and enabled shows the pressed colour, and the empty
		// row covers all other states.
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] {};
		colorStateList = new ColorStateList(states, colors);
		setTextColor(colorStateList);

		StateListDrawable sld = new StateListDrawable();
		if (image_down != null && !image_down.equals("")) {
			// A null path from the skin lookup skips that state. Images are only retargeted to the
			// screen density, with no tiling.
			String path = Skin.getSkinImg(image_down);
			if (path != null) {
				Bitmap bd = BitmapFactory.decodeFile(path);
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.PRESSED_ENABLED_STATE_SET, bm);
			}
		}
		if (image_up != null && !image_up.equals("")) {
			String path = Skin.getSkinImg(image_up);
			if (path != null) {
				Bitmap bd = BitmapFactory.decodeFile(path);
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.EMPTY_STATE_SET, bm);
			}
		}
		// The background is replaced even if neither image resolved.
		this.setBackgroundDrawable(sld);
		a.recycle();
	}
}

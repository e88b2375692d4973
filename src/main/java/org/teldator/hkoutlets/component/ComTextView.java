/*
 * Sets a TextView's text colour and background from skin settings named in its attributes.
 * Attributes 0 and 1 name the normal and pressed text colours, and 2 and 3 name the normal and
 * pressed background images. Text colours are applied only when Skin.skinColorHashMap exists.
 * Background images are loaded through Skin.getSkinImg whether or not the map exists.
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

public class ComTextView extends TextView {

	public ComTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.ComTextView);
		String color_up = a.getString(0);
		String color_down = a.getString(1);
		String image_up = a.getString(2);
		String image_down = a.getString(3);
		ColorStateList colorStateList;
		if (Skin.skinColorHashMap!=null) {
			// The value "1" for the normal colour is a sentinel: the text becomes a fixed grey,
			// and the pressed colour is ignored.
			if (color_up!=null&&color_up.equals("1")) {
				setTextColor(Color.parseColor("#999999"));
			}else {
				
				// Each attribute value is a key into the skin map. A missing attribute or a
				// missing key falls back to black. For example, if color_up maps to "#FF0000" and
				// color_down has no entry, the text is red normally and black when pressed.
				if (color_up!=null)
					color_up = Skin.skinColorHashMap.get(color_up);
				if (color_down!=null)
					color_down = Skin.skinColorHashMap.get(color_down);
				if (color_up == null)
					color_up = "#000000";
				if (color_down == null)
					color_down = "#000000";
				// 設置點擊狀態色
				int[] colors = new int[] { Color.parseColor(color_down),
						Color.parseColor(color_up) };
				// A ColorStateList uses the first row that matches. Pressed and enabled gets
				// colors[0], the pressed colour, and the empty row catches every other state and
				// gets colors[1].
				int[][] states = new int[2][];
				states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
				states[1] = new int[] {};
				colorStateList = new ColorStateList(states, colors);
				setTextColor(colorStateList);
			}
		}

		// Unlike the layouts, these bitmaps get no tile mode, so the background stretches to the
		// view's size.
		StateListDrawable sld = new StateListDrawable();
		if (image_down != null && !image_down.equals("")) {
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
		// The state list replaces any XML background, even when no image was found.
		this.setBackgroundDrawable(sld);
		a.recycle();
	}
}

/*
 * Builds a pressed/normal background for a LinearLayout from skin settings named in XML
 * attributes. Attribute 3 names the pressed colour and 2 the normal colour, looked up in
 * Skin.skinColorHashMap; attribute 1 names the pressed image and 0 the normal image, resolved
 * through Skin.getSkinImg. All of these are added to one StateListDrawable in a fixed order, and
 * each bitmap repeats vertically.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComLinearLayout extends LinearLayout {

	public ComLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ComLinearLayout);
		String imageDown = typedArray.getString(1);
		String imageUp = typedArray.getString(0);

		String colorDown = typedArray.getString(3);
		String colorUp = typedArray.getString(2);

		// A StateListDrawable picks the first entry whose state set matches, and EMPTY_STATE_SET
		// matches every state, so the order of the addState calls below decides which entry is
		// drawn.
		StateListDrawable stateListDrawable = new StateListDrawable();

		// 顺序: 颜色 -- 按下图片 -- 常态图片
		if (Skin.skinColorHashMap != null) {
			// A null attribute is passed straight to get; only a non-blank mapped value is used,
			// and Color.parseColor throws IllegalArgumentException on a format it does not
			// recognise.
			String color = Skin.skinColorHashMap.get(colorDown);
			if (color != null && !color.trim().equals("")) {
				stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET,
						new ColorDrawable(Color.parseColor(color)));
			}
			color = Skin.skinColorHashMap.get(colorUp);
			if (color != null && !color.trim().equals("")) {
				stateListDrawable.addState(View.EMPTY_STATE_SET, new ColorDrawable(
						Color.parseColor(color)));
			}
		}

		if (imageDown != null && !imageDown.equals("")) {
			String fileName = Skin.getSkinImg(imageDown);
			if (fileName != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				bd.setTargetDensity(IntoActivity.screenDensity);
				// Repeats the image along the vertical axis to fill a layout taller than the
				// bitmap.
				bd.setTileModeY(Shader.TileMode.REPEAT);
				stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, bd);
			}
		}
		if (imageUp != null && !imageUp.equals("")) {
			String fileName = Skin.getSkinImg(imageUp);
			if (fileName != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				bd.setTargetDensity(IntoActivity.screenDensity);
				bd.setTileModeY(Shader.TileMode.REPEAT);
				stateListDrawable.addState(View.EMPTY_STATE_SET, bd);
			}
		}
		// Set even when no entry was added, in which case the background draws nothing.
		setBackgroundDrawable(stateListDrawable);
		typedArray.recycle();
	}
}

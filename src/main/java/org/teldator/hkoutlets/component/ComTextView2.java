/*
 * Gives a TextView a pressed text colour and a normal text colour taken straight from two
 * attributes as colour strings. No skin lookup is involved, and a missing attribute falls back to
 * black.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import org.teldator.hkoutlets.R;

public class ComTextView2 extends TextView {

	public ComTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.ComTextView);
		String color_up = a.getString(0);
		String color_down = a.getString(1);
		
		ColorStateList colorStateList;
		// 設置點擊狀態色
		int[] colors = new int[] {Color.parseColor(color_down == null ? "#000000" : color_down),
				Color.parseColor(color_up == null ? "#000000" : color_up) };
		int[][] states = new int[2][];
		// The first row, pressed and enabled, takes the pressed colour. The empty row matches
		// every other state.
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] {};
		colorStateList = new ColorStateList(states, colors);
		setTextColor(colorStateList);
		a.recycle();
	}
}

/*
 * Gives a RelativeLayout a pressed and a normal background built from skin settings named in four
 * layout attributes. Attributes 2 and 3 are keys into Skin.skinColorHashMap for solid colours, and
 * attributes 0 and 1 are image names resolved through Skin.getSkinImg. A StateListDrawable uses
 * the first entry whose state matches, so entries added earlier win. For example, a normal colour
 * is added with the empty state set and matches every state, so a pressed image added after it is
 * never picked.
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
import android.widget.RelativeLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComRelativeLayout extends RelativeLayout {

	public ComRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.ComRelativeLayout);
		String image_down = a.getString(1);
		String image_up = a.getString(0);
		String color_down = a.getString(3);
		String color_up = a.getString(2);

		StateListDrawable sld = new StateListDrawable();

		// Colours are added only when the skin map exists and the looked-up value is not blank.
		// Color.parseColor throws on a malformed value.
		if (Skin.skinColorHashMap!=null) {
			String imageColor = Skin.skinColorHashMap.get(color_down);
			if(imageColor!=null&&!imageColor.trim().equals(""))
				sld.addState(View.PRESSED_ENABLED_STATE_SET, new ColorDrawable(Color.parseColor(imageColor)));
			
			 imageColor = Skin.skinColorHashMap.get(color_up);
			 if(imageColor!=null&&!imageColor.trim().equals(""))
				 sld.addState(View.EMPTY_STATE_SET, new ColorDrawable(Color.parseColor(imageColor)));
			
		}
		if (image_down != null && !image_down.equals("")) {
			String path = Skin.getSkinImg(image_down);
			if (path != null) {
				Bitmap bd = BitmapFactory.decodeFile(path);
				// Setting both the bitmap density and the target density to the screen density
				// keeps the image from being rescaled. The vertical REPEAT tile mode fills a
				// taller layout by repeating the image.
				bd.setDensity(IntoActivity.screenDensity);
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				bm.setTileModeY(Shader.TileMode.REPEAT);
				sld.addState(View.PRESSED_ENABLED_STATE_SET, bm);
			}
		}
		if (image_up != null && !image_up.equals("")) {
			String path = Skin.getSkinImg(image_up);
			if (path != null) {
				Bitmap bd = BitmapFactory.decodeFile(path);
				bd.setDensity(IntoActivity.screenDensity);
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				bm.setTileModeY(Shader.TileMode.REPEAT);
				sld.addState(View.EMPTY_STATE_SET, bm);
			}
		}
		// The drawable is set even when no state was added, which replaces any background given in
		// XML.
		this.setBackgroundDrawable(sld);
		a.recycle();
	}
}

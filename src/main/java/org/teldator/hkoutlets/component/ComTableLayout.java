/*
 * Gives a TableLayout a pressed and a normal background from skin settings, in the same way as
 * ComRelativeLayout. It reads its four attributes from the ComLinearLayout styleable: 0 and 1 are
 * image names, and 2 and 3 are colour keys. Colour entries are added before image entries, and a
 * StateListDrawable picks the first entry that matches. So an earlier normal colour entry, which
 * matches every state, hides the images added after it.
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
import android.widget.TableLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComTableLayout extends TableLayout {

	public ComTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.ComLinearLayout);
		String image_down = a.getString(1);
		String image_up = a.getString(0);
		String color_down = a.getString(3);
		String color_up = a.getString(2);

		StateListDrawable sld = new StateListDrawable();

		if (Skin.skinColorHashMap!=null) {
			String imageColor = Skin.skinColorHashMap.get(color_down);
			// A missing key or a blank value adds no colour entry. A non-blank value must be a
			// format that Color.parseColor accepts, or construction throws.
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
				// Only the target density is set here, so the drawable scales from the bitmap's
				// own decoded density to the screen density.
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				// Vertical REPEAT tiles the image down the layout's height rather than stretching
				// it.
				bm.setTileModeY(Shader.TileMode.REPEAT);
				sld.addState(View.PRESSED_ENABLED_STATE_SET, bm);
			}
		}
		if (image_up != null && !image_up.equals("")) {
			String path = Skin.getSkinImg(image_up);
			if (path != null) {
				Bitmap bd = BitmapFactory.decodeFile(path);
				BitmapDrawable bm = new BitmapDrawable(bd);
				bm.setTargetDensity(IntoActivity.screenDensity);
				bm.setTileModeY(Shader.TileMode.REPEAT);
				sld.addState(View.EMPTY_STATE_SET, bm);
			}
		}
		// The state list replaces any XML background, even when it is empty.
		this.setBackgroundDrawable(sld);
		a.recycle();
	}
}

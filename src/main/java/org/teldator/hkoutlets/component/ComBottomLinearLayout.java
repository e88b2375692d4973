/*
 * Holds skin bitmaps and colours for a bottom bar's released and pressed states without applying
 * them itself. The constructor reads four attribute names and turns the two image names into
 * density-scaled BitmapDrawables through Skin.getSkinImg. It looks the two colour names up in
 * Skin.skinColorHashMap, and other code reads the public arrays.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComBottomLinearLayout extends LinearLayout {

	/**
	 * 皮肤底图与颜色，下标0为抬起状态，1为按下状态
	 */
	public BitmapDrawable[] bgDrawables = new BitmapDrawable[2];
	public int[] colors = new int[2];

	public ComBottomLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ComBottomLinearLayout);
		// 获取xml参数
		String bgImgDown = a
				.getString(1);
		String bgImgUp = a
				.getString(0);
		String cBgImgDown = a
				.getString(3);
		String cBgImgUp = a
				.getString(2);
		a.recycle();

		// If any of the four attributes is absent the constructor stops here, leaving both
		// drawables null and both colours 0.
		if (bgImgDown == null || bgImgUp == null || cBgImgDown == null
				|| cBgImgUp == null) {
			return;
		}

		// 设置底图
		Bitmap b;
		if (bgImgDown != null && !bgImgDown.equals("")) {
			bgImgDown = Skin.getSkinImg(bgImgDown);
			if (bgImgDown != null) {
				b = BitmapFactory.decodeFile(bgImgDown);
				bgDrawables[1] = new BitmapDrawable(b);
				bgDrawables[1].setTargetDensity(IntoActivity.screenDensity);
			}
		}

		if (bgImgUp != null && !bgImgUp.equals("")) {
			bgImgUp = Skin.getSkinImg(bgImgUp);
			if (bgImgUp != null) {
				b = BitmapFactory.decodeFile(bgImgUp);
				bgDrawables[0] = new BitmapDrawable(b);
				bgDrawables[0].setTargetDensity(IntoActivity.screenDensity);
			}
		}

		// 设置颜色
		if (Skin.skinColorHashMap != null) {
			if (cBgImgUp != null) {
				String ret = Skin.skinColorHashMap.get(cBgImgUp);
				// A name missing from the map falls back to black, so #000000 parses to opaque
				// 0xFF000000. A map value that Color.parseColor cannot read makes it throw from
				// the constructor.
				if (ret == null) {
					ret = "#000000";
				}
				colors[0] = Color.parseColor(ret);
			}

			if (cBgImgDown != null) {
				String ret = Skin.skinColorHashMap.get(cBgImgDown);
				if (ret == null) {
					ret = "#000000";
				}
				colors[1] = Color.parseColor(ret);
			}
		}

	}

}

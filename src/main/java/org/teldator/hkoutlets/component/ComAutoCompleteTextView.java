/*
 * Builds a press-sensitive background for an auto-complete text field from skin images named in
 * its XML attributes. The constructor reads two image names from the ComTextView styleable (index
 * 2 released, index 3 pressed). It resolves each through Skin.getSkinImg, decodes it at
 * IntoActivity.screenDensity, and adds it to a StateListDrawable that becomes the background.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

/**
 * 可换肤的AutoComplete
 * 
 * @ClassName: ComAutoCompleteTextView
 * 
 */
public class ComAutoCompleteTextView extends AutoCompleteTextView{

	public ComAutoCompleteTextView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ComTextView);

		String bgImgUp = a.getString(2);
		String bgImgDown = a.getString(3);

		StateListDrawable sld = new StateListDrawable();
		BitmapDrawable bmp;
		Bitmap b;

		// The pressed entry must go in before EMPTY_STATE_SET, which matches every state. A
		// StateListDrawable uses its first match, so the reverse order would never show the
		// pressed image.
		if (bgImgDown != null && !bgImgDown.equals("")) {
			bgImgDown = Skin.getSkinImg(bgImgDown);
			if (bgImgDown != null) {
				b = BitmapFactory.decodeFile(bgImgDown);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.PRESSED_ENABLED_STATE_SET,
						bmp);

			}
		}

		if (bgImgUp != null && !bgImgUp.equals("")) {
			bgImgUp = Skin.getSkinImg(bgImgUp);
			if (bgImgUp != null) {
				b = BitmapFactory.decodeFile(bgImgUp);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.EMPTY_STATE_SET, bmp);

			}
		}
		setBackgroundDrawable(sld);
		a.recycle();
	}

}

/*
 * Builds a home-screen panel background from skin colours and images for its pressed and released
 * states, and can swap to a failure image. The constructor reads names from the ComRelativeLayout
 * styleable. It looks colour names up in Skin.skinColorHashMap and image names up through
 * Skin.getSkinImg, then adds them to one StateListDrawable in a fixed order.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComHomeRelativeLayout extends RelativeLayout {
	/**
	 * Skin image name from attribute index 4, used only by setErrorBg.
	 */
	String failed;

	public ComHomeRelativeLayout(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ComRelativeLayout);

		// 获取xml参数
		String bgImgDown = a.getString(1);
		String bgImgUp = a.getString(0);
		String cBgImgDown = a
				.getString(3);
		String cBgImgUp = a.getString(2);

		failed = a.getString(4);

		StateListDrawable sld = new StateListDrawable();
		ColorDrawable upColor = null;
		// 设置颜色
		if (Skin.skinColorHashMap != null) {
			String ret;
			// Each state's colour entry is added before its bitmap entry. Because a StateListDrawable uses
			// the first matching entry, a colour for a state hides the bitmap for that state.
			// Pressed goes before EMPTY_STATE_SET for the same reason.
			ret = Skin.skinColorHashMap.get(cBgImgDown);
			// Blank or missing colour values are skipped, which lets the bitmap for that state
			// show instead.
			if (ret != null && !ret.trim().equals("")) {
				ColorDrawable cd = new ColorDrawable(Color.parseColor(ret));
				sld.addState(View.PRESSED_ENABLED_STATE_SET,
						cd);
			}

			ret = Skin.skinColorHashMap.get(cBgImgUp);
			if (ret != null && !ret.trim().equals("")) {
				// The released colour is held back rather than added now, so it lands after the
				// pressed bitmap and every pressed entry stays ahead of the EMPTY_STATE_SET ones.
				upColor = new ColorDrawable(Color.parseColor(ret));
			}
		}

		// 设置底图
		BitmapDrawable bmp;
		Bitmap b;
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
		if (upColor != null) {
			sld.addState(View.EMPTY_STATE_SET, upColor);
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

	/**
	 * 当加载失败设置背景
	 * 
	 * @Title: setErrorBg
	 * @return void 返回类型
	 */
	public void setErrorBg() {
		if (failed == null || failed.equals(""))
			return;

		// The failure bitmap replaces the whole state list, so press feedback is lost. A null skin
		// lookup leaves the background unchanged.
		String bgImgUp = Skin.getSkinImg(failed);
		if (bgImgUp != null) {
			Bitmap b = BitmapFactory.decodeFile(bgImgUp);
			BitmapDrawable bmp = new BitmapDrawable(b);
			bmp.setTargetDensity(IntoActivity.screenDensity);
			setBackgroundDrawable(bmp);

		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only logs before delegating; no extra state is saved.
		Log.e("comhome", "onSaveInstanceState");

		return super.onSaveInstanceState();
	}
}

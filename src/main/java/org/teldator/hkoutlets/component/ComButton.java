/*
 * Gives a button a pressed and a released background taken from skin images named in XML, and can
 * later swap in an error look. The constructor builds a StateListDrawable from attribute index 1
 * (pressed) and index 0 (released). setErrorBg uses the image name kept from index 2.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComButton extends Button {

	/**
	 * Skin image name for the error background, read once in the constructor and used only by
	 * setErrorBg.
	 */
	String imageError;

	public ComButton(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ComButton);

		// 获取xml参数
		String bgImgDown = a.getString(1);
		String bgImgUp = a.getString(0);

		imageError = a.getString(2);

		StateListDrawable sld = new StateListDrawable();
		BitmapDrawable bmp;
		Bitmap b;

		// Pressed goes in first because EMPTY_STATE_SET matches every state and a
		// StateListDrawable uses its first match.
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

	/**
	 * 设置错误状态的背景与文字颜色
	 * 
	 * @Title: setErrorBg
	 * @return void 返回类型
	 */
	public void setErrorBg() {//按钮错误属性
		Log.i("ComButton", "setErrorBg");
		if (imageError == null || imageError.equals(""))
			return;

		// The error image replaces the whole state list with one plain bitmap, so the button no
		// longer changes when pressed, and nothing in this class restores the earlier background.
		// If the skin lookup returns null, nothing changes, text colour included.
		String bgImgUp = Skin.getSkinImg(imageError);
		if (bgImgUp != null) {

			Bitmap b = BitmapFactory.decodeFile(bgImgUp);
			BitmapDrawable bmp = new BitmapDrawable(b);
			bmp.setTargetDensity(IntoActivity.screenDensity);
			setTextColor(Color.parseColor("#666666"));
			setBackgroundDrawable(bmp);
		}
	}
}

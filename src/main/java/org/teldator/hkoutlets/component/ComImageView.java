/*
 * Gives an image view two skin-driven state lists, one for its background and one for the image it
 * shows, each switching between a pressed and a released bitmap. Both are built the same way. Each
 * attribute name is resolved through Skin.getSkinImg and decoded at IntoActivity.screenDensity.
 * The pressed bitmap is added before EMPTY_STATE_SET, which matches every state.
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
import android.widget.ImageView;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComImageView extends ImageView{
	
	
	public ComImageView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ComImageView);
		//获取xml参数
		String bgImgDown = a.getString(1);
		String bgImgUp = a.getString(0);
		// For the foreground the indices run the other way: index 3 is released and index 2 is
		// pressed, while the background uses 0 for released and 1 for pressed.
		String bImgUp = a.getString(3);
		String bImgDown = a.getString(2);
		
		
		StateListDrawable sld = new StateListDrawable();
		BitmapDrawable bmp;
		Bitmap b;
		//设置底图
		if (bgImgDown != null && !bgImgDown.equals("")) {
			bgImgDown = Skin.getSkinImg(bgImgDown);
			if(bgImgDown != null){
				b = BitmapFactory.decodeFile(bgImgDown);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.PRESSED_ENABLED_STATE_SET, bmp);
				
			}
		}
		
		if (bgImgUp != null && !bgImgUp.equals("")) {
			bgImgUp = Skin.getSkinImg(bgImgUp);
			if(bgImgUp != null){
				b = BitmapFactory.decodeFile(bgImgUp);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				sld.addState(View.EMPTY_STATE_SET, bmp);
				
			}
		}
		
		StateListDrawable bSld = new StateListDrawable();
		//设置前景图
		if (bImgDown != null && !bImgDown.equals("")) {
			bImgDown = Skin.getSkinImg(bImgDown);
			if(bImgDown != null){
				b = BitmapFactory.decodeFile(bImgDown);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				bSld.addState(View.PRESSED_ENABLED_STATE_SET, bmp);
				
			}
		}
		
		if (bImgUp != null && !bImgUp.equals("")) {
			bImgUp = Skin.getSkinImg(bImgUp);
			if(bImgUp != null){
				b = BitmapFactory.decodeFile(bImgUp);
				bmp = new BitmapDrawable(b);
				bmp.setTargetDensity(IntoActivity.screenDensity);
				bSld.addState(View.EMPTY_STATE_SET, bmp);
				
			}
		}
		
		// A missing or unresolved name just leaves its state out. With neither name, a state list
		// has no entries and draws nothing.
		setImageDrawable(bSld);
		setBackgroundDrawable(sld);
		a.recycle();
	}

	
	
}

/*
 * Drives a row of page-indicator dots for a scrolling image strip. The constructor loads a
 * selected and an unselected skin bitmap from styled attributes. addView gives the first child the
 * selected image and every later child the unselected one. updateCircle posts the new index to a
 * handler, which swaps the images on the old and new positions, so selectPage always names the
 * child currently showing the selected image.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

/**
 * 滚动图圆点
 */
public class ComLinearCircle extends LinearLayout {

	/**
	 * 标识加载第一个小圆点
	 */
	boolean firstView;
	/**
	 * 滑动到此页
	 */
	int selectPage;
	/**
	 * 选中状态
	 */
	BitmapDrawable upDrawable;
	/**
	 * 未选中状态
	 */
	BitmapDrawable downDrawable;

	/**
	 * Bound to the thread that builds the view, so updateCircle may be called from any thread
	 * while the image swap runs on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			((ImageView) getChildAt(selectPage))
					.setImageDrawable(downDrawable);
			// The old dot must be reset before selectPage is overwritten; for example, moving from
			// page 0 to 2 sets child 0 to downDrawable, then child 2 to upDrawable.
			selectPage = (Integer) msg.obj;
			((ImageView) getChildAt(selectPage)).setImageDrawable(upDrawable);
		}

	};

	public ComLinearCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ComLinearLayout);
		// Index 1 is the selected image and index 0 the unselected one; if an attribute is empty
		// or Skin.getSkinImg returns null, that drawable stays null.
		String imageUp = typedArray.getString(1);
		String imageDown = typedArray.getString(0);

		if (imageUp != null && imageUp != null && !imageUp.equals("")) {
			String fileName = Skin.getSkinImg(imageUp);
			if (fileName != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				upDrawable = new BitmapDrawable(bitmap);
				upDrawable.setTargetDensity(IntoActivity.screenDensity);
			}
		}
		if (imageDown != null && !imageDown.equals("")) {
			String fileName = Skin.getSkinImg(imageDown);
			if (fileName != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				downDrawable = new BitmapDrawable(bitmap);
				downDrawable.setTargetDensity(IntoActivity.screenDensity);
			}
		}

		typedArray.recycle();

	}

	/**
	 * 到达某页组件更新
	 * 
	 * @param index
	 */
	public void updateCircle(int index) {
		handler.sendMessage(handler.obtainMessage(0, Integer.valueOf(index)));
	}

	@Override
	public void addView(View child) {
		ImageView imageView = (ImageView) child;
		// Only the first child added starts selected, which matches selectPage's initial value of
		// 0; every child must be an ImageView or the cast throws.
		if (!firstView) {
			firstView = true;
			imageView.setImageDrawable(upDrawable);
			super.addView(imageView);
		} else {
			imageView.setImageDrawable(downDrawable);
			super.addView(imageView);
		}
	}

}

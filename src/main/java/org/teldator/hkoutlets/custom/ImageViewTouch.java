/*
 * Image view that keeps its own Matrix and applies it in MATRIX scale mode. Pinch gestures scale
 * about the fingers' focus point, one-finger moves pan, and setImageBitmapReset can fit a new
 * bitmap centred in the view. Scale and pan build up in the same matrix until the next reset.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片
 */
public class ImageViewTouch extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Position of the tracked finger at the previous event; each move pans by the difference.
	 */
	private float lastX, lastY;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** 换图, reset 为 true 时缩放回到适应视图 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			matrix.reset();
			if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
				// The smaller ratio keeps the whole image inside the view; for example a 400x200
				// view and a 200x200 bitmap give min(2, 1) = 1, then a shift of (400-200)/2 = 100
				// across and 0 down. If the view has no size yet, the matrix stays the identity.
				float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
				matrix.postScale(scale, scale);
				matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
						(getHeight() - bitmap.getHeight() * scale) / 2);
			}
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Panning is skipped while a pinch is in progress, so the two gestures do not both move
		// the image.
		if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// Updated on every single-finger event, including the down event, so the first move
			// after a touch-down does not jump.
			lastX = event.getX();
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// When one of two fingers lifts, the anchor moves to the finger that stays (index 1 if
			// index 0 lifted, else index 0), so the next pan continues without a jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
		}
		return true;
	}
}

/*
 * Draws a looping, swipeable carousel of bitmaps, with the current picture full size at current_x
 * and its neighbours half size behind it. Dragging moves current_x with the finger. On release,
 * onTouchEvent decides whether to stay, advance or go back, and shifts current_x by one view width
 * so nothing jumps. It then posts run, which eases current_x back to the centre over TIME
 * milliseconds and reports the page through the dtxt listener. setList must supply pictures before
 * anything is drawn or touched.
 */
package org.teldator.hkoutlets.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.skin.Skin;

public class ComGallery extends View {
	/**
	 * 边框宽度
	 * */
	private final int BORDER = 20;

	/**
	 * 文字颜色
	 * */
	private final int FONT_DATA_COLOR = Color.WHITE;

	/**
	 * 文字大小
	 * */
	private final int FONT_DATA_SIZE = 16;

	/**
	 * 动画效果时间
	 * */
	private final float TIME = 200;

	/**
	 * 填充物图片
	 * */
	private Bitmap bmp_bottom = null;

	/**
	 * 加载图片
	 * */
	private Bitmap bmp_null = null;

	/**
	 * 当前位置
	 * */
	private int current = 0;

	/**
	 * 列表数据
	 * */
	private ArrayList<Bitmap> list_pic;

	/**
	 * 触屏按下时间
	 * */
	private long downTime = 0;

	/**
	 * 触屏 up 视图时间
	 * */
	private long upTime = 0;

	/**
	 * 修改页码事件回调
	 * */
	private dtxt listener;

	private Handler mHandler = new Handler();

	/**
	 * 填充
	 * */
	private Paint paint = new Paint();
	private Paint paintShadow = new Paint();

	/**
	 * 设置显示图片矩阵
	 * */
	private Rect rect_pic = null;

	/**
	 * 页面在最中间的当前页再位移时
	 * */
	private float current_x;

	/**
	 * Each pass moves current_x linearly from centre + spacing to the centre, measured from
	 * startTime. For example, width 400, spacing 250 and 100 ms elapsed give 200 + 250 × 0.5 =
	 * 325. From 200 ms on it snaps to 200, stops reposting and fires the callback.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if ((System.currentTimeMillis() - startTime) / TIME >= 1) {
				current_x = getWidth() >> 1;
				invalidate();
				if (listener != null) {
					listener.sdtxt(getCurrent());
				}
			} else {
				current_x = (getWidth() >> 1)
						+ spacing
						* (1 - (System.currentTimeMillis() - startTime) / TIME);
				invalidate();
				mHandler.post(run);
			}
		}
	};

	/**
	 * 移动一半后记录数据
	 * */
	private float spacing = 0;

	private long startTime = 0;

	/**
	 * 上次触屏的x坐标
	 * */
	private float pointX;

	/**
	 * 设置翻页回调
	 * */
	public void setDtxt(dtxt d) {
		listener = d;
	}

	private void setPicRect() {
		rect_pic = new Rect(BORDER, BORDER, getWidth() - BORDER * 2, getHeight()
				- BORDER - 1 - 17);
	}

	/**
	 * 获得当前页
	 * */
	public int getCurrent() {
		if (list_pic == null || list_pic.size() <= 0) {
			return 0;
		}
		// Wraps current into range: with 3 pictures, a stored 5 reads as 2.
		return current % list_pic.size();
	}

	/**
	 * 获取总页数
	 * */
	public int getSize() {
		return list_pic.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (list_pic != null && list_pic.size() > 0) {
			// Indices past the end wrap by modulo, so with 3 pictures and current 2 the next is 0
			// and the one after is 1. The half-size pictures sit at 3/4 and 1/4 of the width, move
			// half as far as the drag, and are drawn first so the full-size ones cover them.
			drawPic(list_pic.get(current + 1 <= list_pic.size() - 1 ? current + 1
					: (current + 1) % list_pic.size()), getWidth() / 4 * 3
					- (current_x - (getWidth() >> 1)) / 2, 0.5f, canvas);
			drawPic(list_pic.get(current + 2 <= list_pic.size() - 1 ? current + 2
					: (current + 2) % list_pic.size()), getWidth() / 4 * 1
					- (current_x - (getWidth() >> 1)) / 2, 0.5f, canvas);
			// One more half-size picture fills the side being uncovered: the current one at 5/4
			// width when dragged right, the one three ahead at -1/4 width when dragged left, and
			// neither at the exact centre.
			if (current_x >= (getWidth() >> 1)) {
				if (current_x > (getWidth() >> 1)) {
					drawPic(list_pic.get(current), getWidth() / 4 * 5
							- (current_x - (getWidth() >> 1)) / 2, 0.5f, canvas);
				}
			} else {
				drawPic(list_pic.get(current + 3 <= list_pic.size() - 1 ? current + 3
						: (current + 3) % list_pic.size()), getWidth() / 4 * -1
						- (current_x - (getWidth() >> 1)) / 2, 0.5f, canvas);
			}
			drawPic(list_pic.get(current), current_x, 1, canvas);
			// The full-size neighbour sits exactly one width away: the previous picture when
			// dragged right (current 0 wraps to the last index), the next one when dragged left.
			if (current_x >= (getWidth() >> 1)) {
				if (current_x > (getWidth() >> 1)) {
					drawPic(list_pic
							.get(current - 1 >= 0 ? current - 1 : list_pic
									.size() + current - 1),
							current_x - getWidth(), 1, canvas);
				}
			} else {
				drawPic(list_pic.get(current + 1 <= list_pic.size() - 1 ? current + 1
						: (current + 1) % list_pic.size()), current_x
						+ getWidth(), 1, canvas);
			}
		}
	}

	/**
	 * 缩放画图
	 * */
	private void drawPic(Bitmap mBmp, float current_x, float percent,
			Canvas canvas) {	
		// A null entry is drawn as a placeholder decoded from the skin on first need and kept in
		// bmp_null. If that decode fails, nothing is drawn.
		if (mBmp == null) {
			if (bmp_null == null) {
				bmp_null = BitmapFactory.decodeFile(Skin.getSkinImg("img_index_jiazai.png"));
				if(bmp_null != null){
					bmp_null.setDensity(IntoActivity.screenDensity);
				}				
			}
			if (bmp_null != null) {
				float scale = getScale(bmp_null) * percent;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				float x = current_x
						- (bmp_null.getWidth() * scale / 2);
				float y = (getHeight() - bmp_null.getHeight() * scale) / 2 - 16
						- 4;
				matrix.postTranslate(x, y);
				RectF  f = new RectF(new Rect(
						(int) (x - 5),
						(int) (y - 5),
						(int) (x + bmp_null.getWidth() * scale + 5),
					
						(int) (y + bmp_null.getHeight() * scale + 5)
					
						));
				canvas.drawRoundRect(f, 5, 5, paintShadow);
				canvas.drawBitmap(
						bmp_null,
						matrix,
						paint);
			}
		} else {
			// The picture is centred on current_x and placed 20 px above vertical centre. For
			// example, 200×100 at percent 0.5 in a 300-high view gives x = current_x - 50 and y =
			// (300 - 50) / 2 - 20 = 105. The rounded rectangle is painted transparent, so only its
			// shadow shows.
			float scale = getScale(mBmp) * percent;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			float x = current_x - (mBmp.getWidth() * scale / 2);
			float y = (getHeight() - mBmp.getHeight() * scale) / 2 - 16 - 4;
			matrix.postTranslate(x, y);
			RectF  f = new RectF(new Rect(
					(int) (x - 5),
					(int) (y - 5),
					(int) (x + mBmp.getWidth() * scale + 5), 
					(int) (y + mBmp.getHeight() * scale + 5)
					
					));
			canvas.drawRoundRect(f, 5, 5, paintShadow);
			canvas.drawBitmap(mBmp, matrix, paint);
		}
	}

	private float getScale(Bitmap mBmp) {
		float scale = 1;
		return scale;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Every layout pass recentres current_x, dropping any drag or animation offset.
		current_x = getWidth() >> 1;
		paint.setColor(Color.WHITE);
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

		paintShadow.setAntiAlias(true);
		paintShadow.setShadowLayer(10, 0, 0, Color.argb(180, 0, 28, 44));
		paintShadow.setColor(Color.argb(0, 0, 0, 0));

		setPicRect();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (list_pic != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				/**
				 * 锁定当前中间点坐标
				 * */
				pointX = event.getX();
				/**
				 * 锁定当前时间
				 * */
				downTime = System.currentTimeMillis();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				current_x = current_x + (event.getX() - pointX);
				pointX = event.getX();
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				startTime = System.currentTimeMillis();
				upTime = startTime - downTime;
				// Let d = current_x - width/2. If d is above width/2, or a release under TIME ms
				// leaves d above 10, the view goes back one page. Otherwise d below -width/2, or a
				// quick release with d below -10, advances. For example, with width 400, a 100 ms
				// flick ending at current_x 50 gives d = -150 and advances.
				if (current_x - (getWidth() >> 1) <= getWidth() >> 1 && (upTime >= TIME || current_x
						- (getWidth() >> 1) <= 10)) {
					if (current_x - (getWidth() >> 1) < -getWidth() >> 1 || (upTime < TIME && current_x
							- (getWidth() >> 1) < -10)) {
						current++;
						current = list_pic != null
								&& current <= list_pic.size() - 1 ? current
								: (list_pic != null && list_pic.size() > 0) ? current
										% list_pic.size()
										: current;
						// Adding one width keeps the new current picture where it was drawn as the
						// next one, so the animation starts from what is on screen.
						current_x = current_x + getWidth();
					}
				} else {
					current--;
					// Going back from 0 wraps to the last index, size - 1.
					current = current >= 0 ? current : list_pic.size()
							+ current;
					current_x = current_x - getWidth();
				}

				spacing = current_x - (getWidth() >> 1);
				mHandler.post(run);
			}
			// Super only sees the event when the latest release left under 10 px to animate, so a
			// swipe is not also taken as a click.
			if (spacing >= 10 || spacing <= -10) {
			} else {
				super.onTouchEvent(event);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 设置列表数据
	 * */
	public void setList(ArrayList<Bitmap> list) {
		// The given entries are copied into an owned list, and current is wrapped to the new size.
		if (list_pic == null) {
			list_pic = new ArrayList<Bitmap>();
		}
		list_pic.clear();
		list_pic.addAll(list);
		current = getCurrent();
	}

	/**
	 * 删除缓存
	 * */
	public void removeList() {
		// After this the view draws nothing and returns false from onTouchEvent until setList is
		// called again.
		if (list_pic != null) {
			list_pic.clear();
			list_pic = null;
		}
	}

	/**
	 * 控制页面变换接口
	 * */
	public interface dtxt {
		public void sdtxt(int position);
	}

	public ComGallery(Context context, AttributeSet attr) {
		super(context, attr);
	}

}

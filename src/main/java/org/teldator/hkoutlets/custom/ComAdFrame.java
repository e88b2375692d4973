/*
 * Rotates ad images inside a FrameLayout. addAd records an AD entry and posts message 0 to the UI
 * handler, which adds a hidden ComAdLoadImage child that downloads its image; the first such
 * message starts ADThread. The thread loops until stopAD is set, posting message 1 and then
 * sleeping vaildTime minus one seconds. Message 1 hides the child at VISIBLE_INDEX, advances the
 * index modulo the child count and shows the next child with a random animation from the four
 * loaded in the constructor. stopAd and stopThread set stopAD, interrupt the thread and join it.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.utils.StaticMethod;

public class ComAdFrame extends FrameLayout {

	/**
	 * 指示当前哪一个Child为Visible状态
	 */
	public int VISIBLE_INDEX = 0;
	private List<AD> adList;
	Context context;
	Animation[] animations;

	/**
	 * Becomes true once the first message 0 has started the rotation, so later ads do not call
	 * beginAd again.
	 */
	boolean begin;
	/**
	 * Loop flag for ADThread; it is set before the interrupt so that a thread woken from sleep
	 * exits at its next check.
	 */
	boolean stopAD;

	ADThread thread;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				// msg.obj carries the imageUrl that addAd received, not its ADUrl argument.
				String ADUrl = (String) msg.obj;
				ComAdLoadImage image = new ComAdLoadImage(context);
				// New children start GONE, and only message 1 makes one visible.
				image.setVisibility(View.GONE);
				image.download(ADUrl);
				addView(image);
				if (begin != true) {
					beginAd();
					begin = !begin;
				}
				break;
			case 1:
				View lastElement = getChildAt(VISIBLE_INDEX);
				if (lastElement != null) {
					lastElement.setVisibility(View.INVISIBLE);
				}
				int length = getChildCount();
				if (length > 0) {
					// With three children and VISIBLE_INDEX 2, the index wraps to 0; the length
					// check keeps the modulo from dividing by zero when there are no children.
					VISIBLE_INDEX = (VISIBLE_INDEX + 1) % length;
					View newElement = getChildAt(VISIBLE_INDEX);
					if (newElement != null) {
						newElement.setVisibility(View.VISIBLE);
						newElement.startAnimation(StaticMethod
								.getRandomAnimation(animations));
					}
				}
				break;
			}
		}

	};

	/**
	 * @param context
	 * @param attrs
	 */
	public ComAdFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adList = new ArrayList<ComAdFrame.AD>();
		animations = new Animation[4];
		animations[0] = AnimationUtils.loadAnimation(context, R.anim.trans_in);
		animations[1] = AnimationUtils.loadAnimation(context, R.anim.trans_out);
		animations[2] = AnimationUtils
				.loadAnimation(context, R.anim.trans_down);
		animations[3] = AnimationUtils.loadAnimation(context, R.anim.trans_up);

	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Unlike the base method, this also sets adList and animations to null; a second call
		// finds them null already.
		if (adList != null) {
			adList.clear();
		}
		adList = null;
		animations = null;
	}

	/**
	 * Requires adList to be non-null, and removeAllViews sets it to null; the ADUrl argument is
	 * not stored.
	 */
	public void addAd(String imageUrl, int vaildTime, int animFlag, String ADUrl) {
		adList.add(new AD(imageUrl, vaildTime, animFlag));
		handler.sendMessage(handler.obtainMessage(0, imageUrl));

	}

	public void beginAd() {
		// A running thread is not replaced, so repeated calls start at most one ADThread.
		if (thread == null) {
			stopAD = false;
			thread = new ADThread();
			thread.start();
		}
	}

	public void stopAd() {
		stopAD = true;
		if (thread != null) {
			thread.interrupt();
			try {
				// The interrupt cuts short the current sleep, so join waits for at most the rest
				// of one loop pass.
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	/**
	 * 结束线程
	 */
	public void stopThread() {
		stopAD = true;
		if (thread != null) {
			try {
				thread.interrupt();
				// Unlike stopAd, this also empties the frame through the overridden
				// removeAllViews.
				removeAllViews();
				thread.join();

			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	class ADThread extends Thread {
		@Override
		public void run() {
			super.run();
			AD ad;
			while (!stopAD) {
				// The ad is read before message 1 advances the index, so the sleep uses the time
				// of the ad being replaced; with ads of 5 and 3 seconds and index 0, the thread
				// sleeps 4 seconds.
				ad = adList.get(VISIBLE_INDEX);
				handler.sendEmptyMessage(1);
				try {
					// An interrupt is swallowed, and the loop then re-checks stopAD.
					Thread.sleep((ad.vaildTime - 1) * 1000L);
				} catch (InterruptedException e) {
				}
			}

		};
	}

	/**
	 * Holds one ad's URL, its display time in seconds and an animation flag; the rotation picks
	 * animations at random and does not read animFlag.
	 */
	class AD {
		public AD(String adUrl, int vaildTime, int animFlag) {
			ADUrl = adUrl;
			this.vaildTime = vaildTime;
			this.animFlag = animFlag;
		}

		public String ADUrl;
		public int vaildTime;
		public int animFlag;
	}
}

package org.teldator.hkoutlets.custom;

/**
 * <p>The cubic easing function.</p>  三次方缓动
 * 
 */
public class Cubic {
	
	/**
	 * Returns (t/d-1)^3+1, which is 0 at the start and 1 at the end. Time 1 with duration 2 gives
	 * 0.875.
	 */
	public static float easeOut(float time, float duration) {
		return ((time = time / duration - 1) * time * time + 1);
	}
	
}

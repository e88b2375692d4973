/*
 * Returns the held background bitmap when set, otherwise decodes the file path, null if decoding
 * fails.
 */
package org.teldator.hkoutlets.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCache {
	private static Bitmap viewPagerBg = null;
	
	
	public static Bitmap getViewPagerBg(String string){
		if(viewPagerBg==null){
			return BitmapFactory.decodeFile(string);
		}
		return viewPagerBg;
	}
}

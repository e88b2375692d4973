/*
 * Checks whether a timestamp in seconds is now or later.
 */
package org.teldator.hkoutlets.utils;

public class MallActiveUtils {
	
	
	//判断开始或者使用时间是否在未来,当前时间
	public static boolean judgeUseTime(long dataTime){
		boolean usebool = false;
		long currentTime = System.currentTimeMillis()/1000;
		if(dataTime>=currentTime){
			usebool = true;
		}
		return usebool;
	}
	
	
}

/*
 * Holds the active skin's colours in a shared static map and resolves skin image paths on external
 * storage. initSkin makes sure the skin folder exists and unzips the bundled default skin archive
 * from the assets when its skin.xml is missing. It then always calls updateSkin, which parses
 * skin.xml into skinColorHashMap. getSkinImg depends on that unpacked folder and reruns initSkin
 * once when a .png is missing.
 */
package org.teldator.hkoutlets.skin;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 皮肤管理类
 */
public class Skin {

	/**
	 * 存储当前皮肤的色值color
	 */
	public static HashMap<String, String> skinColorHashMap;
	
	/**
	 * 默认相关参数
	 */
	private static final String[] DEFUALT_SKIN = new String[] { StaticMethod.createStr("sapphire_", IntoActivity.getPx(), ".zip") };

	/**
	 * 标签元素名称
	 */
	private static final String COLOR = "color";

	/**
	 * 初始化皮肤
	 */
	public static void initSkin() {
		AssetManager am = App.app.getResources().getAssets();
		try {
			if (!FileUtils.isFileExist(FileUtils.skinName)) {
				FileUtils.createSdDir(FileUtils.skinName);
			}

			// Only an asset whose name equals a DEFUALT_SKIN entry is unzipped, and the skin.xml
			// check means an already unpacked default skin is not extracted again.
			String[] temp = am.list("");
			for (int i = 0; i < temp.length; i++) {
				for (int j = 0; j < DEFUALT_SKIN.length; j++) {
					if (temp[i].equals(DEFUALT_SKIN[j]))
						if (!FileUtils.isFileExist(StaticMethod.createStr(FileUtils.skinName, "/", IntoActivity.DEFAULT_SKINNAME[0], "/", "skin.xml"))) {
							try {
								Log.i("","开始解压");
								// Extracts into sdPath + skinName, the same folder isFileExist
								// looks in, so the check passes next time only if the archive
								// holds DEFAULT_SKINNAME[0]/skin.xml.
								FileUtils.unzip(new ZipInputStream(am.open(DEFUALT_SKIN[j])), StaticMethod.createStr(FileUtils.sdPath, FileUtils.skinName));
							} catch (Exception ex) {
								Log.e("shopapp_skin", "解压皮肤包失败。");
							}
						}
				}
			}
		} catch (Exception ex) {
			Log.e("shopapp_skin", "初始化皮肤失败，" + ex);
		}
		updateSkin();
	}
	

	
	/**
	 * 更新皮肤
	 */
	public static void updateSkin() {
		String pxPath=StaticMethod.createStr(FileUtils.sdPath,FileUtils.skinName, "/", IntoActivity.skinPath, "/", "skin.xml");
		FileReader reader = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			reader = new FileReader(new File(pxPath));
			xmlPullParser.setInput(reader);
			
			int currentEvent = xmlPullParser.getEventType();
			while (currentEvent != XmlPullParser.END_DOCUMENT) {
				switch (currentEvent) {
				case XmlPullParser.START_DOCUMENT:
					// The map is replaced rather than cleared on each parse, so a reader holding
					// the old map keeps the old colours; an error later in the parse leaves a
					// partly filled map.
					Skin.skinColorHashMap = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					// Only item elements with type="color" are stored; e.g. name="title"
					// value="#ff0000" maps title to #ff0000, and a repeated name keeps the last
					// value.
					if (xmlPullParser.getName().equals("item") && COLOR.equals(xmlPullParser.getAttributeValue(null, "type"))) {
						Skin.skinColorHashMap.put(xmlPullParser.getAttributeValue(null, "name"), xmlPullParser.getAttributeValue(null, "value"));
					}
					break;
				}
				currentEvent = xmlPullParser.next();
			}
		} catch (Exception ex) {
			Log.e("shopapp_skin", "更新皮肤失败，" + ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * 获得皮肤图片
	 * 
	 * @return 图片路径，找不到时返回null
	 */
	public static String getSkinImg(String string) {
		String tempSkipath=StaticMethod.createStr(FileUtils.skinPath, "/", IntoActivity.skinPath, "/", "image/",IntoActivity.getPx(), "/", string);
		File file = new File(tempSkipath);
		if (!file.exists() || !file.isFile()) {
			// The retry runs only for .png names whose path has no "null" or "0x0", and the path
			// is rebuilt after initSkin has unzipped and reparsed.
			if (tempSkipath.lastIndexOf(".png") > -1 && !tempSkipath.contains("null") && !tempSkipath.contains("0x0")) {
				initSkin();
				tempSkipath=StaticMethod.createStr(FileUtils.skinPath, "/", IntoActivity.skinPath, "/", "image/",IntoActivity.getPx(), "/", string);
				file = new File(tempSkipath);
				if (file.exists() && file.isFile()) {
					return tempSkipath;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return tempSkipath;
	}

}

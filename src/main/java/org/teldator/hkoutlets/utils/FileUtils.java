/*
 * Defines the app's storage layout under <external storage>/shopapp/ and the file helpers that use
 * it: folder and file creation, existence checks, bitmap read and write, zip extraction and folder
 * listing. Loading the class creates the shopapp folder and a .nomedia file in it. Several helpers
 * resolve names against sdPath. The cached-image helpers use imgPath, and the image-by-id helpers
 * use sdPath + "image/".
 */
package org.teldator.hkoutlets.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	public static String converPathToName(String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	public static String skinName = "skin2";
	public static String sdPath = Environment.getExternalStorageDirectory() + "/shopapp/";
	/**
	 * skinPath is built from skinName once at class load, so assigning skinName later does not
	 * change it.
	 */
	public static String skinPath = Environment.getExternalStorageDirectory() + "/shopapp/" + skinName;
	public static String imgPath = Environment.getExternalStorageDirectory() + "/shopapp/images2/";
	static {
		FileUtils.createSdDir("");
		FileUtils.createNoMedia();
	}
	/**
	 * 创建.nomedia文件
	 */
	private static void createNoMedia() {
		// .nomedia tells the Android media scanner to skip this folder; createNewFile leaves an
		// existing file alone.
		File nmFile = new File(sdPath + ".nomedia");
		try {
			nmFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createSdFile(String pathName) throws IOException {
		File file = new File(sdPath);
		if (!file.exists()) {
			FileUtils.createSdDir("");
		}
		file = new File(sdPath + "image/");
		if (!file.exists()) {
			FileUtils.createSdDir("image/");
		}
		file = new File(sdPath + "zip/");
		if (file != null) {
			FileUtils.createSdDir("zip/");
		}
		// An existing file is returned unchanged; a missing parent folder other than those made
		// above makes createNewFile throw IOException.
		file = new File(sdPath + pathName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 *            目录名称
	 */
	public static File createSdDir(String dirName) {
		File dir = new File(sdPath + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 *            文件名称
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		// e.g. "skin2" checks <external storage>/shopapp/skin2; folders count as existing too.
		File file = new File(sdPath + fileName);
		return file.exists();
	}

	/**
	 * 删除文件缓存图片
	 */
	public static void deleteFiles() {
		File file = new File(sdPath);
		if (file.exists()) {
			File[] contents = file.listFiles();
			// Deletes files directly in sdPath, .nomedia included, and files one level down;
			// subfolders and deeper content stay because File.delete fails on non-empty folders.
			for (File f : contents) {
				if (f.isDirectory()) {
					File[] fils = f.listFiles();
					for (File fl : fils) {
						fl.delete();
					}
				} else {
					f.delete();
				}
			}
		}
	}
	/**
	 * 读取缓存Bitmap
	 * 
	 * @param urlPath
	 * @return
	 */
	public static Bitmap getImageSd(String urlPath) {
	
		Bitmap bitmap = null;
		// Returns null when the file is missing, is a folder or cannot be decoded.
		File f = new File(StaticMethod.createStr(imgPath, urlPath));
		if (f.exists()) {
			if (!f.isDirectory()) {
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(StaticMethod.createStr(imgPath, urlPath));
					BitmapFactory.Options opts = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeStream(fs, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}

	public static Drawable getDrawByImageSd(String imageId) throws IOException {
		File f = new File(sdPath + "image/" + imageId + ".png");
		if (!f.exists()) {
			return null;
		}
		return Drawable.createFromPath(sdPath + "image/" + imageId + ".png");
	}
	public static Bitmap readBitMap(String imageId) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and no alpha, half of ARGB_8888; the purgeable flags
		// let the system reclaim pixel memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		File f = new File(sdPath + "image/" + imageId + ".png");
		if (f.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	/**
	 * 缓存Bitmap
	 * 
	 * @param bitName
	 * @param mBitmap
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(StaticMethod.createStr(imgPath, bitName));
		File tempDir = new File(imgPath);
		if(!tempDir.exists()){
			tempDir.mkdirs();
		}
		FileOutputStream fOut = null;
		// An existing file is never overwritten and a null bitmap writes nothing; PNG ignores the
		// quality 100.
		if (!f.exists()) {
			if (mBitmap != null) {
				try {
					fOut = new FileOutputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (mBitmap != null) {
					if (fOut != null) {
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					}
				}
				if (fOut != null) {
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**************************************************************************************************************
	 * 
	 * 解压
	 * 
	 */
	public static void unzip(ZipInputStream zis, String targetDir) {
		ZipEntry entry;
		int count;
		int BUFFER = 2048;
		byte data[] = new byte[BUFFER];
		try {
			while ((entry = zis.getNextEntry()) != null) {
				// Entries whose canonical path falls outside targetDir, such as "../x", are
				// skipped, as are paths that already exist, so re-extraction keeps existing files.
				File f = new File(targetDir + "/" + entry.getName());
				if (!f.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (f.exists()) {
					Log.e("file", "存在");
					continue;
				}
				if (entry.isDirectory()) {
					if (!f.exists()) {
						f.mkdirs();
					}
					continue;
				} else {
					FileOutputStream fos = new FileOutputStream(f);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
					try {
						// read returns -1 at the end of the current entry, so each file gets only
						// its own bytes, copied in 2048-byte chunks.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
					} finally {
						dest.close();
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, e.g. a file entry whose parent folder does not exist yet, stops the
			// remaining entries; the stream is closed in finally.
			ex.printStackTrace();
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取文件夹下file名字
	 * 
	 * @param floder
	 * @return
	 * 
	 */
	public static List<String> getFloderFiles(String floder) {
		File floderFile = new File(floder);
		File[] files = floderFile.listFiles();
		List<String> fileName = new ArrayList<String>();
		// Returns null, not an empty list, when the folder is missing or empty.
		if (files != null && files.length > 0) {
			for (File file : files) {
				fileName.add(file.getName());
			}
			return fileName;
		}
		return null;
	}

}

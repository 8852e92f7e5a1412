/*
 * Writes bitmaps as PNG files into the public Pictures folder on external storage and registers
 * them with MediaStore, returning the content Uri as a string, or null on failure. The File
 * overload decodes the photo and passes it to saveImageToDefaultGallery(Context, Bitmap), which
 * prepares the folder and names the file by the current time in milliseconds before calling the
 * four-argument saveImageToGallery. The two-argument saveImageToGallery leaves storage to
 * MediaStore.Images.Media.insertImage instead.
 */
package com.torbenix.fenvevio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {
	public static String getPicturePath() {
		return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;
	}
	
	public static String saveImageToDefaultGallery(Context context, final File photo, boolean delete){		
		if (photo==null || photo.exists()==false) {
			return null;
		}
		String ret=null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(photo);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			ret = saveImageToDefaultGallery(context, bmp);
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The source file is deleted when asked, even if decoding or saving failed.
		if (delete) {
			photo.delete();
		}
		return ret;
	}

	public static String saveImageToDefaultGallery(Context context, Bitmap bitmap) {
		String path = getPicturePath();
		File saveFolder = new File(path);
		boolean suc = saveFolder.isDirectory();
		// A plain file sitting at the folder's path is deleted so that mkdirs can create the
		// directory in its place.
		if (suc==false || saveFolder.exists()==false) {
			saveFolder.delete();
			suc = saveFolder.mkdirs();
		}
		if (suc) {
			return saveImageToGallery(context, bitmap, path, String.format("%s.png", String.valueOf(System.currentTimeMillis())));
		}
		return null;
	}
	
	public static String saveImageToGallery(Context context, Bitmap bmp, String floder, String name) {
		File path = new File(floder);
		boolean success = (context!=null && bmp!=null);
		if (success && !path.exists()) {
			// 判断文件夹是否存在,不存在则创建文件夹
			success = path.mkdirs();
		}
		String ret = null;
		// Writing is skipped, and null returned, when the context or bitmap is null or the folder
		// is missing or not writable.
		if (success && path.isDirectory() && path.canWrite()) {
			File file = new File(path, name);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				success = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				if (success) {
					// 把文件插入到系统图库
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
					// The DATA column points MediaStore at the file just written; a null Uri
					// throws on toString, which is caught and leaves ret null while the PNG stays
					// on disk.
					Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					ret = uri.toString();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	
	public static String saveImageToGallery(Context context, Bitmap bmp) {
		if (context!=null && bmp!=null) {
			return MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "", "");
		}
		return null;
	}

}

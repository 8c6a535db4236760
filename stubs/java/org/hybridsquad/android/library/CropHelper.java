// Stand-in for the PhotoCropper library (not served by any registry): reading and removing cropped photos.
package org.hybridsquad.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class CropHelper {

	private CropHelper() {
	}

	/** The image at the uri, or null when it cannot be read. */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Deletes the cropped photo's file; false when there was none to delete. */
	public static boolean clearCachedCropFile(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return false;
		}
		File file = new File(uri.getPath());
		return file.isFile() && file.delete();
	}
}

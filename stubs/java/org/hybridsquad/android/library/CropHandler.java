// Stand-in for the PhotoCropper library (not served by any registry): what a screen that crops photos provides
// and is told.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();

	Activity getContext();
}

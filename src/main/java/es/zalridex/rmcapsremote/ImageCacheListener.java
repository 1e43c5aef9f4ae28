/*
 * Listener with no-op callbacks for image loads; subclasses override only the outcomes they need.
 */
package es.zalridex.rmcapsremote;

import android.graphics.Bitmap;

public class ImageCacheListener {

	public void onSuccess(ImageInfo imageInfo, Bitmap bitmap){}
	
	public void onFailure(Throwable error, ImageInfo imageInfo){}
}

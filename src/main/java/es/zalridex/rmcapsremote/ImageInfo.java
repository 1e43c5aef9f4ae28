/*
 * Request data for an image load; width and height of -1 and a null listener mark unset values.
 */
package es.zalridex.rmcapsremote;

import android.graphics.Bitmap;

public class ImageInfo {
	
	public String id = null;
	public String imageUrl = null;
	public int width = -1;
	public int height = -1;
	public int quality = 100;
	public boolean sample = true;
	public ImageCacheListener listener = null;
	public Bitmap.CompressFormat format;
}

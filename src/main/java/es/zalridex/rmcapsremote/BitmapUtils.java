/*
 * Decodes image bytes into a Bitmap that is reduced by a power of two so that it stays at least
 * the requested size.
 */
package es.zalridex.rmcapsremote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Example: 1600x1200 with a 400x300 target goes scale 1→2→4, then stops at 200<400, giving
	 * 400x300. Any failure, including null data, returns null.
	 */
	public static Bitmap decodeAndScaleImage(byte[] imageData, int desiredWidth, int desiredHeight) {
		Bitmap ret = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o);

			int scale = 1;

			while (o.outWidth / scale / 2 >= desiredWidth && o.outHeight / scale / 2 >= desiredHeight) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			ret = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o2);
		} catch (Exception e) {
			
		}
		return ret;
	}


}

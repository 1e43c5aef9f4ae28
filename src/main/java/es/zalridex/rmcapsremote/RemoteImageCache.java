package es.zalridex.rmcapsremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images kept as <storageDir>/<id>.jpg. A cached image is returned at once; a missing one is
 * downloaded in the background, stored, and handed to the ImageInfo's listener on the main thread.
 */
public class RemoteImageCache {

	private String storageDir;
	private ExecutorService downloads;
	private LruCache<String, Bitmap> memory;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * threads: parallel downloads. memoryImages: decoded images kept in memory.
	 */
	public RemoteImageCache(Context context, int threads, String storageDir, int memoryImages) {
		this.storageDir = storageDir;
		this.downloads = Executors.newFixedThreadPool(threads);
		this.memory = new LruCache<String, Bitmap>(memoryImages);
	}

	/**
	 * Returns the cached image, or null while it is being downloaded.
	 */
	public Bitmap getImage(final ImageInfo info) {
		Bitmap bitmap = memory.get(info.id);
		if (bitmap != null)
			return bitmap;
		final File file = new File(storageDir, info.id + ".jpg");
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				memory.put(info.id, bitmap);
				return bitmap;
			}
		}
		downloads.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(info.imageUrl).openStream();
					byte[] data;
					try {
						data = is.readAllBytes();
					} finally {
						is.close();
					}
					final Bitmap image = info.sample
							? BitmapUtils.decodeAndScaleImage(data, info.width, info.height)
							: BitmapFactory.decodeByteArray(data, 0, data.length);
					if (image == null)
						throw new IllegalArgumentException("not an image: " + info.imageUrl);
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						image.compress(info.format, info.quality, out);
					} finally {
						out.close();
					}
					memory.put(info.id, image);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (info.listener != null)
								info.listener.onSuccess(info, image);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (info.listener != null)
								info.listener.onFailure(e, info);
						}
					});
				}
			}
		});
		return null;
	}
}

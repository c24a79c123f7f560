/*
 * Holds what an image loader works with: a memory cache, a storage directory built from the
 * context, a weak map from ImageView to URL, a fixed thread pool and a Handler. The constructor
 * creates the storage directory and the pool.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	StorageDirectory fileCache;
	private Map<ImageView, String> imageUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	/**
	 * new Handler() binds to the looper of the thread that builds the loader, so that thread must
	 * have a looper, normally the main one.
	 */
	Handler handler = new Handler();

	/**
	 * Each instance starts its own five-thread pool. imageUrls holds its ImageView keys weakly, so
	 * entries drop out once a view is collected.
	 */
	public ImageLoader(Context context) {
		fileCache = new StorageDirectory(context);
		executor = Executors.newFixedThreadPool(5);
	}

}

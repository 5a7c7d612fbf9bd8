package com.cynolix.yaye.lazyloading;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Loads pictures from the web (program images, place category icons) into
 * ImageViews in the background, through Universal Image Loader: cached in
 * memory (and on disk when asked), set on the UI thread, and a list row
 * reused for another picture drops the one it asked for before.
 */
public class ImageLoader {

	private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public ImageLoader(Context context, boolean cacheOnDisk) {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// The library loader is one per process. Only the first ImageLoader created configures it,
		// with its own context and options as the defaults.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.writeDebugLogs()
					.defaultDisplayImageOptions(options)
					.build();
			imageLoader.init(config);
		}
	}

	/**
	 * Passes this instance's options every time, so its disk-cache choice applies even when
	 * another instance did the configuring.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}
}

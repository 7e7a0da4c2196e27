/*
 * Wraps the global ImageLoader singleton. Each constructor configures and initialises it, then
 * prepares two option builders: one with a placeholder drawable for views, and one without for
 * bare bitmap loads. displayImage shows an image in an ImageView, fading it in only the first
 * time, and records the first display time in UserPrefs. loadBitmap hands the result to a Handler
 * as a Message. clearCache, loadBitmap and displayImage run initLoader again when the loader
 * reports it is not initialised, so they depend on the stored context. decodeRawBitmap decodes a
 * raw resource directly, without the loader.
 */
package com.xm_4399.cashback.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xm_4399.cashback.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
	private Context context;
	/**
	 * Placeholder shown while loading, for an empty URI and on failure; a constructor may replace
	 * it before initLoader reads it.
	 */
	private int defaultImageRes = R.drawable.default_image;
	/**
	 * Fade length the shared listener applies when an image completes for the first time.
	 */
	private int fadeDurationMs = 500;
	/**
	 * Kept as a builder rather than built options, so displayImage can set a new displayer on each
	 * call before building.
	 */
	private DisplayImageOptions.Builder displayOptions;
	private DisplayImageOptions.Builder listDisplayOptions;
	private ImageLoadingListener imageLoadingListener;
	public void clearCache(){
		if(!ImageLoader.getInstance().isInited()){
			initLoader(context);
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	public ImageLoaderHelper(Context context){
		this.context = context;
		initLoader(context);
	}
	public ImageLoaderHelper(Context context,int defaultStubImage){
		this.context = context;
		this.defaultImageRes = defaultStubImage;
		initLoader(context);
	}
	public ImageLoaderHelper(Context context,int defaultStubImage,int millis){
		this.context = context;
		// Zero keeps the default placeholder, so a caller can change only the fade time.
		if(defaultStubImage != 0) this.defaultImageRes = defaultStubImage;
		this.fadeDurationMs = millis;
		initLoader(context);
	}
	private void initLoader(Context context) {
		// With a null context nothing is set up, and the option builders and the listener stay
		// null.
		if(context != null){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new WeakMemoryCache())
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.writeDebugLogs()
			.build();
			ImageLoader.getInstance().init(config);
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(this.defaultImageRes)
			.showImageForEmptyUri(this.defaultImageRes)
			.showImageOnFail(this.defaultImageRes)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565);
			
			listDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565);
			
			imageLoadingListener = new SimpleImageLoadingListener() {
				// Remembers the URIs this helper has already faded in, so an image shown again
				// appears without animation.
				final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());
				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						// 第二次加载的时候就不显示动画啦
						boolean firstDisplay = !loadedUris.contains(uri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, fadeDurationMs);
							loadedUris.add(uri);
						}
					}
				}
			};
		}
		
	}
	public Bitmap decodeRawBitmap(Context context, int resId) {
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4, which halves bitmap memory but drops
		// alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream stream = context.getResources().openRawResource(resId);
		try {
			bmp = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		return bmp;
	}
	/**
	 * 加载图片，结果通过handler返回
	 */
	public void loadBitmap(String uri,final Handler handler){
		if(!ImageLoader.getInstance().isInited()){
			initLoader(context);
		}
		// Uses the list options, which have no placeholder drawables, because there is no view to
		// show them in.
		ImageLoader.getInstance().loadImage(uri, listDisplayOptions.build(), new SimpleImageLoadingListener(){
			final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingComplete(String imageUri, View view,final Bitmap loadedBitmap) {
				System.out.println("-------------onLoadingComplete");
				if (loadedBitmap != null) {
					boolean firstDisplay = !loadedUris.contains(imageUri);
					if (firstDisplay) {
						if(handler!=null && loadedBitmap!=null){
							Message msg = handler.obtainMessage();
							// what 100 carries the bitmap in obj, and 101 below signals failure
							// with no object, so the receiver tells the two cases apart by these
							// codes.
							msg.what = 100;
							msg.obj = loadedBitmap;
							msg.sendToTarget();
						}
					}
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if(handler!=null){
					Message msg = handler.obtainMessage();
					msg.what = 101;
					msg.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 页面加载图片
	 * @param uri 图片地址
	 * @param imageView 显示图片的ImageView
	 */
	public void displayImage(String uri,ImageView imageView,int millis){
		if(!ImageLoader.getInstance().isInited()){
			initLoader(context);
		}
		// A zero or negative duration falls back to a 0 ms fade, so a displayer left on the shared
		// builder by an earlier positive call is always replaced.
		if(millis > 0){
			displayOptions.displayer(new FadeInBitmapDisplayer(millis));
		} else {
			displayOptions.displayer(new FadeInBitmapDisplayer(0));
		}
		DisplayImageOptions options = displayOptions.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options, imageLoadingListener);
		UserPrefs userPrefs = UserPrefs.getInstance(context);
		// Written only while unset (0), so it keeps the time of the first display since the value
		// was last cleared.
		if (userPrefs.getImageCacheTime() == 0L) {
			userPrefs.setImageCacheTime(System.currentTimeMillis());
		}
		
	}
}

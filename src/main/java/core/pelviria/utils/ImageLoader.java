/*
 * Loads an image from a URL into an ImageView through Picasso, showing a placeholder drawable
 * until the image arrives. The constructor chosen sets the placeholder and whether Picasso's
 * caches are used, and load() applies both to each request.
 */
package core.pelviria.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	CacheCleaner bitmapCache;

	ImageConfig imageConfig=new ImageConfig();

    private Map weakCache = Collections.synchronizedMap(new WeakHashMap());

	ExecutorService executor;
	
	Handler mainHandler = new Handler();
	
	private boolean enabled = false;
	
	boolean useCache=true;

	int placeholderRes= R.drawable.defaultPlaceholder;

	public ImageLoader(Context ctx) {
		bitmapCache = new CacheCleaner(ctx);
        executor = Executors.newFixedThreadPool(5);
		this.useCache=true;

	}

	
	/**
	 * Unlike the other constructor, this one uses the alternate placeholder and takes the cache
	 * setting from the caller. It builds the cache cleaner from the application context that
	 * Application_Pelviria returns.
	 */
	public ImageLoader(Context ctx,boolean useCache) {
		bitmapCache = new CacheCleaner(Application_Pelviria.getInstance().getApplicationContext());
		executor = Executors.newFixedThreadPool(5);
		placeholderRes= R.drawable.alternatePlaceholder;
		this.useCache=useCache;

	}
	
	public void load(String url, ImageView imageView) {
		imageView.setBackgroundColor(Color.WHITE);
		// A null or empty URL is replaced by a fixed no-image thumbnail URL, so Picasso is never
		// given an empty path.
		url= url==null || url.isEmpty() ? "https://app.example/theme/default/assets/general/images/no_image_thumbnail.jpg" : url;
		RequestCreator request = Picasso.get().load(url).placeholder(placeholderRes);
		// With useCache false, Picasso neither reads nor stores the image in its memory cache and
		// skips the disk cache, so each load goes to the network.
		if (!useCache) request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE);
		request.into(imageView);
	}
}

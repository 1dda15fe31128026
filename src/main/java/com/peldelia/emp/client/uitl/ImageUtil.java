/*
 * A process-wide cache of decoded bitmaps keyed by resolved resource path. setViewsBackGround
 * resolves a name for the current app, decodes the file once and reuses the bitmap for later
 * views.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.peldelia.emp.client.manager.ResourceManager;

import java.util.HashMap;

/**
 * 图片缓存，按当前应用适配后的资源路径加载图片
 */
public class ImageUtil {

	private static ImageUtil cache;

	private final Context context;

	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	private ImageUtil(Context context) {
		// The application context keeps the shared instance from holding an activity; only the
		// first caller's context is used.
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageUtil getIImageCache(Context context) {
		if (cache == null) {
			cache = new ImageUtil(context);
		}
		return cache;
	}

	public void setViewsBackGround(View view, String name) {
		String path = ResourceManager.getResourcePathFormRes(name);
		Bitmap bitmap = images.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			// A missing or undecodable file is logged and not cached, so it is retried next time,
			// and the view keeps its old background.
			if (bitmap == null) {
				Log4j.debug("图片不存在：" + path);
				return;
			}
			images.put(path, bitmap);
		}
		view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}
}

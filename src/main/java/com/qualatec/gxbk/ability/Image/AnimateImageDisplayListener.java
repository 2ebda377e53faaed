/*
 * Runs a 500 ms fade-in on the target ImageView the first time each address finishes loading with
 * a bitmap. It remembers addresses already faded in a shared list, so later loads of the same
 * address show at once.
 */
package com.qualatec.gxbk.ability.Image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its address is shown.
 */
public class AnimateImageDisplayListener extends SimpleImageLoadingListener {

	final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// An address is added only after its first fade, so a load that ends with a null
			// bitmap leaves it free to fade on a later load.
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}

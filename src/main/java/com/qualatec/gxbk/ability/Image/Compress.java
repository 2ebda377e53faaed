package com.qualatec.gxbk.ability.Image;

import android.graphics.Bitmap;

public class Compress {

	/**
	 * The picture scaled down to fit inside maxWidth x maxHeight, aspect kept; a smaller one is
	 * returned as it is.
	 */
	public static Bitmap comp(Bitmap image, float maxWidth, float maxHeight) {
		if (image == null) {
			return null;
		}
		float scale = Math.min(maxWidth / image.getWidth(), maxHeight / image.getHeight());
		if (scale >= 1) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
	}
}

/*
 * Holds a recorded Picture with its bounds and optional clip bounds, and can record a resized copy
 * of it; only renderPicture and the no-argument constructor are public.
 */
package com.weldazo.graphics;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class PictureWrapper {

	private Picture picture = null;
	private RectF bounds = null;
	private RectF clipBounds = null;

	private static boolean debug = false;
	private static String applicationId = "com.weldazo.mapmyindia";
	private static String buildType = "release";
	private static String flavor = "";
	private static int versionCode = 1;
	private static String versionName = "1.0";

	PictureWrapper						(Picture picture, RectF bounds)	{ this.picture = picture; this.bounds = bounds; }

	private PictureDrawable toDrawable					() {
		return new PictureDrawable(this.picture);
	}

	/**
	 * Takes height before width, while beginRecording takes width first. drawPicture scales the
	 * source into the target rectangle, so a 100 by 50 picture rendered with width 200 and height
	 * 100 comes out at twice its size.
	 */
	public Picture renderPicture(int height, int width) {
		Picture pic = new Picture();
		Canvas can = pic.beginRecording(width, height);
		can.drawPicture(this.picture, new Rect(0,0, width, height));
		pic.endRecording();
		return pic;
	}

	private Picture								getPicture()	{ return this.picture; }
	private RectF								getBounds()		{ return this.bounds;  }
	private RectF								getClipBounds()	{ return this.clipBounds; }
	final void								setClipBounds(RectF clipBounds) { this.clipBounds = clipBounds; }

	public PictureWrapper() {}

}

/*
 * Base for gallery entries: subclasses give a preview; texts and extra images default to absent.
 */
package com.oblafen.sride.menu.utils;

public abstract class MyGalleryItem {
	public String getText1() {
		return null;
	}
	public String getText2() {
		return null;
	}
	public abstract int getPreviewDrawableId();
	public int getAdditionalImageId(int imageId) {
		return Integer.MIN_VALUE;
	}
}

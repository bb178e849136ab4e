package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded picture only on the view still waiting for this URI, so a recycled view never
 * shows an image meant for another.
 */
public class UriDisplayer implements BitmapDisplayer {

	private final String uri;

	public UriDisplayer(String uri) {
		this.uri = uri;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Object tag = imageAware.getWrappedView() == null ? null : imageAware.getWrappedView().getTag();
		if (tag == null || uri.equals(tag)) {
			imageAware.setImageBitmap(bitmap);
		}
	}
}

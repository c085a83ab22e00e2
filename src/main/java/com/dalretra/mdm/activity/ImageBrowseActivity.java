/*
 * Shows a set of images full screen, one per page, that the user swipes through. onCreate reads
 * the URL array and the start index from the launching intent and builds a black ViewPager in
 * code. The inner adapter reads the same imageUrls array. Each page is an ImageView that the
 * shared image loader fills in the background, and the pager adds and removes pages as the user
 * swipes.
 */
package com.dalretra.mdm.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the images of extra "imageUrlSet" (http:// or file:// URIs) full screen, one page each,
 * starting at extra "activeIndex" (a String). Started by the SVG map's hall overview.
 */
public class ImageBrowseActivity extends Activity {

	/**
	 * Set once in onCreate and then read by the adapter. After onCreate it is never null: it is an
	 * empty array when the extra is missing.
	 */
	String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image loader is shared by the whole process, so default settings are applied only
		// when nothing has set it up yet. A second init would leave the existing configuration in
		// place.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		imageUrls = getIntent().getStringArrayExtra("imageUrlSet");
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		int activeIndex = 0;
		try {
			// A missing extra hands null to parseInt, which also throws NumberFormatException, so
			// an absent value and a malformed one both leave index 0.
			activeIndex = Integer.parseInt(getIntent().getStringExtra("activeIndex"));
		} catch (NumberFormatException e) {
			// no index given: the first image
		}

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps the index to the page range. For example, 7 with three URLs shows the
		// third page, and with no URLs the pager stays empty.
		pager.setCurrentItem(activeIndex);
		setContentView(pager);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImageBrowseActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageUrls[position], image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// matches a page to its view.
			return view == object;
		}
	}
}

/*
 * Supplies one page per URL to a ViewPager. Each page is a new center-cropped ImageView that
 * ImageLoader fills asynchronously. The view itself is the page's key object, which is why
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.calrovan.project.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pager of preview images, one ImageView per image URL.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageUrls;

    public ImageViewPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page is built anew on each instantiate; nothing is reused after destroyItem.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

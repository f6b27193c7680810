/*
 * Supplies one image page per Photo to a ViewPager showing a deal's gallery. Each page object is
 * the inflated view itself, which isViewFromObject matches by identity and destroyItem removes.
 * Tapping an image posts a DealBannerGalleryEvent with that page's position to EventBus
 * subscribers.
 */
package com.priviro.services.home.customer.offers.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.event.DealBannerGalleryEvent;
import com.priviro.services.model.Photo;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DealPhotoAdapter extends PagerAdapter {

    Context context;
    RequestManager requestManager;
    private List<Photo> photoList;

    public DealPhotoAdapter(List<Photo> photoList,final Context context, RequestManager requestManager){
        this.photoList = photoList;
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getCount() {
        // photoList must be non-null. Its current size is the page count, so changing the list
        // needs notifyDataSetChanged before the pager sees it.
        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View)o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final Photo photo = photoList.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.list_photo, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // The layout's button text is hidden, so pages show only the image.
        view.findViewById(R.id.button_text_view).setVisibility(View.GONE);

        //clean up the image to recycle
        if (null != imageView)
            Utility.cleanupDrawables(imageView);

        Timber.d("IDDQDIMG: photo.tempImage: "+photo.tempImage);

        // A photo with no image value shows the bundled placeholder drawable instead of starting a
        // Glide load.
        if(!Utility.isEmpty(photo.image)) {
            Timber.d("IDDQDIMG: photo.image: " + photo.image);
            Glide.with(context).load(photo.image)
                    .crossFade()
                    .centerCrop()
                    .into(imageView);
        } else{
            imageView.setImageResource(R.drawable.logo_placeholder_card);
        }

        ((ViewPager)container).addView(view, 0);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per page, so the event carries the index of the tapped
                // photo, for example 2 for the third photo.
                EventBus.getDefault().post(new DealBannerGalleryEvent(position));
            }
        });

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned, keeping the pager's children in
        // step with its pages.
        container.removeView((View) object);
    }
}

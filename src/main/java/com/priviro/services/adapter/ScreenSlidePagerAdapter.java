/*
 * Turns each photo of a list shared with the caller into a page fragment that carries only the
 * photo's address in its arguments. The pager asks getItem for fragments as pages are needed, and
 * getItemPosition answers POSITION_NONE so every existing page is rebuilt after
 * notifyDataSetChanged instead of being reused at a stale index. Each page loads its image with
 * Glide when its view is created.
 */
package com.priviro.services.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priviro.services.model.Photo;
import com.priviro.services.util.Utility;

import java.util.List;

/**
 * Pages of full-width photos (the cover gallery at the top of a client's profile): one
 * {@link PhotoPageFragment} per photo of the list. The list is read live, so the owner can add photos
 * and call {@link #notifyDataSetChanged()}.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Photo> photos;

    public ScreenSlidePagerAdapter(FragmentManager fm, List<Photo> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        Photo photo = photos.get(position);
        // Same choice as elsewhere for photos: a non-empty tempImage is shown, otherwise image.
        return PhotoPageFragment.create(!Utility.isEmpty(photo.tempImage) ? photo.tempImage : photo.image);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes the pager destroy and recreate pages on each refresh,
        // so added or reordered photos never sit behind an old fragment.
        return POSITION_NONE;
    }

    /**
     * One page: the photo, cropped to fill the pager.
     */
    public static class PhotoPageFragment extends Fragment {

        private static final String ARG_IMAGE = "image";

        /**
         * The address travels in the arguments Bundle, which the FragmentManager restores when it
         * recreates the fragment, so a rebuilt page still knows its image.
         */
        public static PhotoPageFragment create(String image) {
            PhotoPageFragment fragment = new PhotoPageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_IMAGE, image);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Missing arguments or an empty address leave a blank, cropped ImageView.
            String image = getArguments() != null ? getArguments().getString(ARG_IMAGE) : null;
            if (!Utility.isEmpty(image)) {
                // Glide.with(this) ties the load to this fragment's lifecycle.
                Glide.with(this).load(image).centerCrop().crossFade().into(imageView);
            }
            return imageView;
        }
    }
}

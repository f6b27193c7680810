/*
 * A fragment that shows one photo, loaded from the URL in its arguments under "image". A progress
 * bar stays visible until Glide reports success or failure. The optional "fit" argument switches
 * the image to FIT_CENTER scaling. Both factories only set arguments, so the view is built later
 * in onCreateView from that bundle. The listener and the "fit" check both run after the load has
 * been started.
 */
package com.priviro.services.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.priviro.services.R;
import com.priviro.services.model.Photo;

public class FragmentGalleryPhoto extends Fragment {

    ProgressBar progress;

    /**
     * Stores only the photo's image URL, so "fit" is absent and reads as false.
     */
    public static FragmentGalleryPhoto create(Photo image) {

        FragmentGalleryPhoto categoriesFragment = new FragmentGalleryPhoto();
        Bundle b = new Bundle();

        b.putString("image", image.image);
        categoriesFragment.setArguments(b);

        return categoriesFragment;
    }

    /**
     * The bundle may carry "image" and, optionally, "fit".
     */
    public static FragmentGalleryPhoto create(Bundle b) {

        FragmentGalleryPhoto categoriesFragment = new FragmentGalleryPhoto();

        categoriesFragment.setArguments(b);

        return categoriesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.list_photo, container, false);

        Bundle b = this.getArguments();

        progress = (ProgressBar) root.findViewById(R.id.progress);

        ImageView view = (ImageView) root.findViewById(R.id.img);

        // Shown before the load starts and hidden by either listener callback.
        progress.setVisibility(View.VISIBLE);

        Glide.with(getActivity())
                .load(b.getString("image"))
                .placeholder(R.drawable.square_grey)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target, and the placeholder stays in place.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        // Returning false lets Glide go on to put the loaded drawable into the
                        // ImageView.
                        return false;
                    }
                })
                .into(view);

        // A missing "fit" key reads as false and leaves the layout's scale type unchanged.
        if (b.getBoolean("fit")) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        return root;
    }

}

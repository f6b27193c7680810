/*
 * Shows a list of image strings full screen inside a dialog. create packs the first position, the
 * images and the fit flag into the fragment's arguments. onCreateView builds the whole view tree
 * in code: a black frame holding a pager, a bottom counter and a top-right close button. The
 * pager's adapter makes one FragmentGalleryPhoto page per string and passes each one the shared
 * fit flag. Swiping a page rewrites the "n / total" counter, which stays hidden when there is at
 * most one image.
 */
package com.priviro.services;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priviro.services.ui.FragmentGalleryPhoto;

/**
 * Full-screen photo viewer: swipes through a list of images (URLs or local file paths), one
 * {@link FragmentGalleryPhoto} per page, starting at a given position. Shows "n / total" and a
 * close button.
 */
public class GalleryDialog extends DialogFragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_IMAGES = "images";
    private static final String ARG_FIT = "fit";

    private ViewPager pager;
    private TextView counter;

    /**
     * @param position the image shown first
     * @param images   image URLs or file paths
     * @param fit      true: the whole image is fitted to the screen; false: it is centre-cropped
     */
    public static GalleryDialog create(int position, String[] images, boolean fit) {
        // Values go into the arguments Bundle rather than fields, so they are still there when the
        // system recreates the fragment.
        GalleryDialog dialog = new GalleryDialog();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putStringArray(ARG_IMAGES, images);
        b.putBoolean(ARG_FIT, fit);
        dialog.setArguments(b);
        return dialog;
    }

    /** A viewer for a single image. */
    public static GalleryDialog create(String image) {
        // A single image always opens at position 0 and is fitted, not cropped.
        return create(0, new String[]{image}, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with a fullscreen theme makes the dialog cover the whole screen with no
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to an empty image list, fit true and position 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String[] images = args.getStringArray(ARG_IMAGES) != null ? args.getStringArray(ARG_IMAGES) : new String[0];
        final boolean fit = args.getBoolean(ARG_FIT, true);
        int position = args.getInt(ARG_POSITION, 0);
        // An out-of-range start falls back to the first image: position 5 with 3 images shows
        // image 1.
        if (position < 0 || position >= images.length) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(getContext());
        // The pager needs a view id because the fragment adapter adds its page fragments into this
        // container.
        pager.setId(R.id.gallery_dialog_pager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Sizes are given in dp and turned into pixels; 16 dp is 32 px at density 2.0.
        int margin = dp(16);
        counter = new TextView(getContext());
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        counterParams.bottomMargin = margin;
        root.addView(counter, counterParams);
        // With 0 or 1 images the counter is GONE, since "1 / 1" tells the user nothing.
        counter.setVisibility(images.length > 1 ? View.VISIBLE : View.GONE);

        ImageButton close = new ImageButton(getContext());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setContentDescription(getString(android.R.string.cancel));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.END);
        closeParams.topMargin = margin;
        closeParams.rightMargin = margin;
        root.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The child fragment manager ties the page fragments to this dialog, so they go away when
        // it is dismissed.
        pager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(), images, fit));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                updateCounter(page, images.length);
            }
        });
        // Jumps to the start page without animation. For position 0 no page change is reported, so
        // the counter is set directly on the next line.
        pager.setCurrentItem(position, false);
        updateCounter(position, images.length);
        return root;
    }

    private void updateCounter(int page, int total) {
        if (counter != null) {
            // Pages are zero-based, so page 2 of 5 reads "3 / 5".
            counter.setText((page + 1) + " / " + total);
        }
    }

    /**
     * The float result is truncated by the cast: 48 dp at density 1.5 gives 72 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * A state pager adapter keeps fragments only for pages near the current one and saves the
     * state of the others, which keeps memory bounded for long lists.
     */
    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] images;
        private final boolean fit;

        PhotoPagerAdapter(FragmentManager fm, String[] images, boolean fit) {
            super(fm);
            this.images = images;
            this.fit = fit;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own image string plus the shared fit flag under "image" and
            // "fit".
            Bundle b = new Bundle();
            b.putString("image", images[position]);
            b.putBoolean("fit", fit);
            return FragmentGalleryPhoto.create(b);
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }
}

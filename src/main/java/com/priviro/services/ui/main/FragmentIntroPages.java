/*
 * Builds intro-slideshow pages from three resource ids stored in the fragment arguments, so a
 * fragment recreated by the system rebuilds the same page. create packs the ids, and onCreateView
 * inflates the layout. It then hands each text id to setTextIfPresent, which skips 0 and any view
 * that is missing or not a TextView.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;

/**
 * One page of an intro slideshow: shows the given layout. A non-zero title or description string
 * replaces the text of the page's {@code title} / {@code desc} view, when the page has one.
 */
public class FragmentIntroPages extends Fragment {

    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";

    public static FragmentIntroPages create(@LayoutRes int layout, @StringRes int title, @StringRes int desc) {
        FragmentIntroPages fragment = new FragmentIntroPages();
        Bundle b = new Bundle();
        b.putInt(ARG_LAYOUT, layout);
        b.putInt(ARG_TITLE, title);
        b.putInt(ARG_DESC, desc);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to an empty Bundle, where every getInt yields 0; title and
        // description are then skipped, but layout id 0 still reaches inflate.
        Bundle b = getArguments() != null ? getArguments() : new Bundle();
        View root = inflater.inflate(b.getInt(ARG_LAYOUT), container, false);

        setTextIfPresent(root, R.id.title, b.getInt(ARG_TITLE));
        setTextIfPresent(root, R.id.desc, b.getInt(ARG_DESC));
        return root;
    }

    private static void setTextIfPresent(View root, int viewId, @StringRes int text) {
        // 0 is what getInt returns for an absent key and is never a valid resource id, so it means
        // keeping the layout's own text.
        if (text == 0) {
            return;
        }
        View view = root.findViewById(viewId);
        // findViewById returns null when the layout lacks the id, and null fails instanceof, so
        // such pages are skipped instead of crashing.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}

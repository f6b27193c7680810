/*
 * An abstract fragment base: subclasses must supply a tag and a title getter and setter. It also
 * offers a generic findView helper so that callers can skip writing casts.
 */
package com.priviro.services.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    static final String ARG_COLOR = "arg.Color";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract String getSelfTag();

    public abstract void setTitle(String title);

    public abstract String getTitle();

    /**
     * The cast is unchecked; the type is inferred from the assignment, so a wrong type only fails
     * with ClassCastException at the caller.
     */
    protected <V> V findView(View view, int id) {
        return (V) view.findViewById(id);
    }
}

/*
 * A fragment base whose two back-handling hooks both return false unless a subclass overrides
 * them.
 */
package com.priviro.services.ui;

import android.support.v4.app.Fragment;

public class BackFragment extends Fragment {

    public boolean customCheckBack() {

        return false;
    }

    public boolean checkBack() {

        return false;
    }
}

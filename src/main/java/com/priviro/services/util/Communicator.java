/*
 * Callback contract for setting a subtitle, swapping fragments and passing back an image path.
 */
package com.priviro.services.util;

import android.support.v4.app.Fragment;

public interface Communicator {

    public void setSubtitle(String subtitle);

    public void replaceFragment(Fragment fragment);

    public void reviewImagePath(String path);
}

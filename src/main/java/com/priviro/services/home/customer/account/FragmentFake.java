/*
 * Defers showing a wrapped fragment: it inflates a placeholder layout, then after the delay from
 * its "time" argument adds the wrapped fragment to R.id.replace_fragment_container through its
 * child FragmentManager. The wrapped fragment is set only by create and is kept in a plain field,
 * not in the arguments bundle, so it is not restored when the system recreates this fragment.
 */
package com.priviro.services.home.customer.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.R;
import com.priviro.services.util.Utility;

public class FragmentFake extends Fragment {

    Fragment fragment;
    private View root;

    public static Fragment create(Fragment fragment, int time) {
        // time is the delay in ms before the wrapped fragment is added

        FragmentFake fake = new FragmentFake();
        Bundle bundle = new Bundle();
        fake.fragment = fragment;
        bundle.putInt("time", time);
        fake.setArguments(bundle);
        return fake;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_fake_fragment, container, false);
        replaceFragment(getArguments().getInt("time"));
        
        return root;
    }

    private void replaceFragment(int time) {
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after detachment, or again after view recreation. These
                // checks add the fragment only while the wrapper is attached and the fragment is
                // not already added.
                if(FragmentFake.this.isAdded() && !Utility.isEmpty(fragment) && !fragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().add(R.id.replace_fragment_container, fragment).commit();
                }
            }
        }, time);
    }
}

/*
 * Hosts the works search screen. When its view is created, it hides the activity's progress bar,
 * clears focus from the activity's search field, puts a FragmentDiscoveryWorks into its container,
 * and posts sticky search and remove-progress events. Each time it becomes menu-visible, it posts
 * a sticky HideFilterViewEvent.
 */
package com.priviro.services.home.customer.search.works;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.event.HideFilterViewEvent;
import com.priviro.services.event.RemoveProgressEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksEvent;

import org.greenrobot.eventbus.EventBus;

public class FragmentSearchWorks extends Fragment {
    private EditText searchText;
    private ProgressBar progressBar;

    public FragmentSearchWorks() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_search_works, container, false);
        ButterKnife.bind(this, rootView);
        // Looked up on the hosting activity, not on rootView, so that activity's layout must
        // contain both ids.
        searchText = (EditText) getActivity().findViewById(R.id.search_text);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        searchText.clearFocus();

        FragmentDiscoveryWorks fragmentResults = new FragmentDiscoveryWorks();
        // The child fragment manager keeps the results fragment inside this fragment, and
        // addToBackStack(null) records it on the child back stack.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragmentResults);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // postSticky keeps the latest event of each type, so a subscriber that registers later
        // still receives it, such as the child fragment whose commit runs asynchronously.
        EventBus.getDefault().postSticky(new SearchResultsDiscoveryWorksEvent("distance", ""));
        EventBus.getDefault().postSticky(new RemoveProgressEvent());
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Posts only when becoming visible; hiding posts nothing.
        if (visible) {
            EventBus.getDefault().postSticky(new HideFilterViewEvent());
        }
    }


}

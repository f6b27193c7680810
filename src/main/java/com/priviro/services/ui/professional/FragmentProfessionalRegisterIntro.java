/*
 * Shows one page of the professional sign-up introduction: a background image, a title and a
 * message, each passed as a resource id through create.
 */
package com.priviro.services.ui.professional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.R;

public class FragmentProfessionalRegisterIntro extends Fragment {

    /**
     * Stores the three resource ids in the argument bundle, which the system keeps when it
     * recreates the fragment; onCreateView reads them back under the same keys.
     */
    public static FragmentProfessionalRegisterIntro create(int background, int title, int message) {
        FragmentProfessionalRegisterIntro fragment = new FragmentProfessionalRegisterIntro();
        Bundle b = new Bundle();
        b.putInt("background", background);
        b.putInt("title", title);
        b.putInt("message", message);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_professional_signup_intro, container, false);

        ImageView background = (ImageView) root.findViewById(R.id.background);
        TextView title = (TextView) root.findViewById(R.id.title);
        TextView message = (TextView) root.findViewById(R.id.message);

        Bundle b = getArguments();
        // Without arguments the inflated layout is returned as the layout file defines it.
        if (b != null) {
            background.setImageResource(b.getInt("background"));
            title.setText(b.getInt("title"));
            message.setText(b.getInt("message"));
        }
        return root;
    }
}

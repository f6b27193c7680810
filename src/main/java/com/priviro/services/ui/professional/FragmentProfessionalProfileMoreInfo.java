/*
 * Shows the extended profile of one professional, decoded from a JSON string passed in the
 * fragment arguments. onCreateView parses that string into the shared pro field, inflates a footer
 * layout into a code-built ScrollView, stores its views in fields and wires the expand/collapse
 * toggles. It then calls prepareDisplay, which fills those views from pro and hides sections that
 * have no data. prepareDisplay dereferences every view field, so it must run only after all
 * lookups are done. When the arguments carry no JSON, the host activity is finished and an empty
 * ScrollView is returned.
 */
package com.priviro.services.ui.professional;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.util.Locale;

public class FragmentProfessionalProfileMoreInfo extends Fragment {
    ImageView desc_img;

    TextView portfolio;

    TextView faqs;

    TextView workExperience;

    TextView workEducation;

    TextView workAccolades;

    TextView desc, cancellation_title;

    TextView cancellationPolicy;

    TextView serviceRules;

    LinearLayout descBox;

    TextView descTitle;

    RelativeLayout websiteBox, faqsBox, workExperienceBox, workEducationBox, workAccoladesBox, serviceRulesBox, cancellationPolicyBox;


    TextView website;

    TextView faqsBtn, serviceRulesBtn, cancellationPolicyBtn, experienceBtn, educationBtn, accoladesBtn;
    /**
     * Parallel arrays loaded from resources in onCreateView; prepareDisplay reads both at the same
     * index pro.policy, so entry n of the titles must match entry n of the descriptions.
     */
    String[] policies;
    String[] policiesDesc;

    boolean isLoading;

    Professional pro;

    LinearLayout footer;

    RelativeLayout facebook_box;
    TextView facebook;

    RelativeLayout twitter_box;
    TextView twitter;

    RelativeLayout instagram_box;
    TextView instagram;

    boolean hasWebsite, hasEmail;

    /**
     * The caller's bundle must hold the serialized Professional under the key "json"; without it
     * onCreateView finishes the host activity instead of showing anything.
     */
    public static FragmentProfessionalProfileMoreInfo create(Bundle b) {
        FragmentProfessionalProfileMoreInfo fragment = new FragmentProfessionalProfileMoreInfo();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Loaded on every view creation, before prepareDisplay, which indexes both arrays.
        policies = getResources().getStringArray(R.array.service_cancellation_policy_array);
        policiesDesc = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);

        // A generic title shown first; prepareDisplay replaces it with "@" plus the username once
        // the profile is parsed.
        getActivity().setTitle(R.string.frame_title_profile);
        // The root is built in code and returned on both branches, so onCreateView never returns
        // null, even when the activity is being finished.
        ScrollView root = new ScrollView(getActivity());

        Bundle b = getArguments();
        if (b != null && !Utility.isEmpty(b.getString("json"))) {
            try {
                // Deserializes the JSON argument into the Professional that every listener and
                // prepareDisplay read later.
                pro = Utility.getObjectMapper().readValue(b.getString("json"), Professional.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Inflated with root only for layout parameters (attachToRoot false); it is attached
            // explicitly after all lookups and listeners are in place.
            footer = (LinearLayout) inflater
                    .inflate(R.layout.frame_professional_profile_footer, root, false);

            desc_img = (ImageView) footer.findViewById(R.id.desc_img);

            cancellation_title = (TextView) footer.findViewById(R.id.cancellation_title);

            websiteBox = (RelativeLayout) footer.findViewById(R.id.website_box);
            website = (TextView) footer.findViewById(R.id.website);

            faqsBox = (RelativeLayout) footer.findViewById(R.id.faqs_box);
            faqs = (TextView) footer.findViewById(R.id.faqs_desc);

            workExperienceBox = (RelativeLayout) footer.findViewById(R.id.experience_box);
            workExperience = (TextView) footer.findViewById(R.id.experience_desc);

            workEducationBox = (RelativeLayout) footer.findViewById(R.id.education_box);
            workEducation = (TextView) footer.findViewById(R.id.education_desc);

            workAccoladesBox = (RelativeLayout) footer.findViewById(R.id.accolades_box);
            workAccolades = (TextView) footer.findViewById(R.id.accolades_desc);

            descTitle = (TextView) footer.findViewById(R.id.desc_title);
            descBox = (LinearLayout) footer.findViewById(R.id.desc_box);
            desc = (TextView) footer.findViewById(R.id.desc);
            serviceRulesBox = (RelativeLayout) footer.findViewById(R.id.rules_box);
            serviceRules = (TextView) footer.findViewById(R.id.rules);

            cancellationPolicyBox = (RelativeLayout) footer.findViewById(R.id.cancellation_box);
            cancellationPolicy = (TextView) footer.findViewById(R.id.cancellation_desc);

            faqsBtn = (TextView) footer.findViewById(R.id.faqs_btn);
            // Each collapsible section pairs a clickable box, a description TextView and a "+"/"-"
            // label: a click flips the description between GONE and VISIBLE and sets the label to
            // "-" when expanded and "+" when collapsed. The starting state comes from the layout,
            // since nothing here sets it.
            faqsBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (faqs.getVisibility() == View.GONE) {
                        faqs.setVisibility(View.VISIBLE);
                        faqsBtn.setText("-");
                    } else {
                        faqs.setVisibility(View.GONE);
                        faqsBtn.setText("+");
                    }
                }
            });

            experienceBtn = (TextView) footer.findViewById(R.id.experience_btn);
            // Same expand/collapse toggle as the FAQ box, for work experience.
            workExperienceBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (workExperience.getVisibility() == View.GONE) {
                        workExperience.setVisibility(View.VISIBLE);
                        experienceBtn.setText("-");
                    } else {
                        workExperience.setVisibility(View.GONE);
                        experienceBtn.setText("+");
                    }
                }
            });

            educationBtn = (TextView) footer.findViewById(R.id.education_btn);
            // Same toggle for education.
            workEducationBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (workEducation.getVisibility() == View.GONE) {
                        workEducation.setVisibility(View.VISIBLE);
                        educationBtn.setText("-");
                    } else {
                        workEducation.setVisibility(View.GONE);
                        educationBtn.setText("+");
                    }
                }
            });

            accoladesBtn = (TextView) footer.findViewById(R.id.accolades_btn);
            // Same toggle for accolades.
            workAccoladesBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (workAccolades.getVisibility() == View.GONE) {
                        workAccolades.setVisibility(View.VISIBLE);
                        accoladesBtn.setText("-");
                    } else {
                        workAccolades.setVisibility(View.GONE);
                        accoladesBtn.setText("+");
                    }
                }
            });

            serviceRulesBtn = (TextView) footer.findViewById(R.id.rules_btn);
            // Same toggle for the service rules text.
            serviceRulesBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceRules.getVisibility() == View.GONE) {
                        serviceRules.setVisibility(View.VISIBLE);
                        serviceRulesBtn.setText("-");
                    } else {
                        serviceRules.setVisibility(View.GONE);
                        serviceRulesBtn.setText("+");
                    }
                }
            });

            cancellationPolicyBtn = (TextView) footer.findViewById(R.id.cancellation_btn);
            // Same toggle for the cancellation policy description, whose heading is
            // cancellation_title.
            cancellationPolicyBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancellationPolicy.getVisibility() == View.GONE) {
                        cancellationPolicy.setVisibility(View.VISIBLE);
                        cancellationPolicyBtn.setText("-");
                    } else {
                        cancellationPolicy.setVisibility(View.GONE);
                        cancellationPolicyBtn.setText("+");
                    }
                }
            });

            facebook_box = (RelativeLayout) footer.findViewById(R.id.facebook_box);
            facebook = (TextView) footer.findViewById(R.id.facebook);
            // The three social-link labels share the typeface returned by AppSettings.getTypeFace;
            // their boxes are shown or hidden later in prepareDisplay.
            facebook.setTypeface(AppSettings.getTypeFace(getActivity()));

            twitter_box = (RelativeLayout) footer.findViewById(R.id.twitter_box);
            twitter = (TextView) footer.findViewById(R.id.twitter);
            twitter.setTypeface(AppSettings.getTypeFace(getActivity()));

            instagram_box = (RelativeLayout) footer.findViewById(R.id.instagram_box);
            instagram = (TextView) footer.findViewById(R.id.instagram);
            instagram.setTypeface(AppSettings.getTypeFace(getActivity()));

            portfolio = (TextView) footer.findViewById(R.id.portfolio_desc);
            // Opens WelcomeActivity with a "type" extra of 31 and the professional's id as a
            // string; pro is read when the click happens, not when the listener is created.
            portfolio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 31);
                    i.putExtra("proID", String.valueOf(pro.getId()));
                    startActivity(i);
                }
            });

            // Attached only after every view is found and wired, then filled by prepareDisplay.
            root.addView(footer);


            prepareDisplay();
        } else {
            // With no JSON there is nothing to show, so the activity is closed and the empty root
            // is still returned.
            getActivity().finish();
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The options menu is enabled, but this override and onOptionsItemSelected only defer to
     * Fragment, which adds and handles no items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Fills the footer from pro; requires pro to be non-null and every view field to be set, which
     * holds only when it is called at the end of onCreateView.
     */
    public void prepareDisplay() {

        getActivity().setTitle("@" + pro.username);

        // Glide loads the user image asynchronously into desc_img and shows ic_contact until it
        // arrives.
        Glide.with(getActivity()).load(pro.getUserImg()).placeholder(R.drawable.ic_contact).into(desc_img);

        // Both branches make descBox visible; they differ in the heading and body. With an empty
        // desc and username "jdoe", the heading is "JDOE" and the body is cleared. With a desc
        // present, the heading is the about_me string followed directly by "JDOE". Upper-casing
        // uses the device locale.
        if (Utility.isEmpty(pro.desc)) {
            descBox.setVisibility(View.VISIBLE);
            if (!Utility.isEmpty(pro.username)) {
                descTitle.setText(pro.username.toUpperCase(Locale.getDefault()));
            }
            // Cleared so that no text from an earlier fill stays in the body.
            desc.setText("");
        } else {
            descBox.setVisibility(View.VISIBLE);
            if (!Utility.isEmpty(pro.username)) {
                descTitle.setText(getString(R.string.about_me) + pro.username.toUpperCase(Locale.getDefault()));
            }
            desc.setText(pro.desc);
        }

        // Shown only when website is non-null and hasWebsite is not empty per Utility.isEmpty; a
        // click hands the raw website string to an ACTION_VIEW intent.
        if (!(pro.website == null) && !Utility.isEmpty(pro.hasWebsite)) {
            websiteBox.setVisibility(View.VISIBLE);
            website.setText(pro.website);
            websiteBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pro.website));
                    startActivity(intent);
                }
            });
        } else {
            websiteBox.setVisibility(View.GONE);
        }


        // Each social box is shown only when its string is non-empty per Utility.isEmpty; a click
        // sends that string, parsed as a Uri, in an ACTION_VIEW intent.
        if (!Utility.isEmpty(pro.facebook)) {
            facebook_box.setVisibility(View.VISIBLE);
            facebook_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pro.facebook));
                    startActivity(intent);
                }
            });
        } else {
            facebook_box.setVisibility(View.GONE);
        }

        if (!Utility.isEmpty(pro.twitter)) {
            twitter_box.setVisibility(View.VISIBLE);
            twitter_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pro.twitter));
                    startActivity(intent);
                }
            });
        } else {
            twitter_box.setVisibility(View.GONE);
        }

        if (!Utility.isEmpty(pro.instagram)) {
            instagram_box.setVisibility(View.VISIBLE);
            instagram_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pro.instagram));
                    startActivity(intent);
                }
            });
        } else {
            instagram_box.setVisibility(View.GONE);
        }


        // These four sections are tested only for null, so an empty string still shows its box
        // with a blank description.
        if (!(pro.faqs == null)) {
            faqsBox.setVisibility(View.VISIBLE);
            faqs.setText(pro.faqs);
        } else {
            faqsBox.setVisibility(View.GONE);
        }

        if (!(pro.workExperience == null)) {
            workExperienceBox.setVisibility(View.VISIBLE);
            workExperience.setText(pro.workExperience);
        } else {
            workExperienceBox.setVisibility(View.GONE);
        }


        if (!(pro.education == null)) {
            workEducationBox.setVisibility(View.VISIBLE);
            workEducation.setText(pro.education);
        } else {
            workEducationBox.setVisibility(View.GONE);
        }

        if (!(pro.accolades == null)) {
            workAccoladesBox.setVisibility(View.VISIBLE);
            workAccolades.setText(pro.accolades);
        } else {
            workAccoladesBox.setVisibility(View.GONE);
        }

        // The rules box is never hidden: it shows either the professional's rules or the
        // no_service_rules text.
        if (!Utility.isEmpty(pro.serviceRules))
            serviceRules.setText(pro.serviceRules);
        else
            serviceRules.setText(getString(R.string.no_service_rules));

        // pro.policy picks the entry in both arrays and must lie within both lengths; with policy
        // 1 the heading becomes the service_cancellation_policy string, " - ", and policies[1],
        // and the body becomes policiesDesc[1].
        cancellation_title.setText(getString(R.string.service_cancellation_policy) + " - " + policies[pro.policy]);
        cancellationPolicy.setText(policiesDesc[pro.policy]);


        // The footer is made visible only after every section has been filled.
        footer.setVisibility(View.VISIBLE);
    }
}

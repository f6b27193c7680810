/*
 * Shows a coupon that has just been redeemed, taken from the sticky CouponRedeemedEvent held by
 * EventBus rather than from the fragment arguments. The arguments only steer the screen:
 * hideSuccess hides the celebration panel and the redeem title, and toReturn relabels the button.
 * Pressing the button gives the same arguments back to the host activity as an OK result and
 * finishes it.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.event.CouponRedeemedEvent;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Coupon;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

public class FragmentRedeemed extends Fragment {
    View view;
    View yayPage;
    TextView yayDesc;
    Button redeemBtn;
    Bundle args;
    boolean isLoading;
    boolean toBook;
    ImageView redeemImg;
    Coupon coupon;
    /**
     * Celebration images. Each time the success panel is shown, one of these four is picked at
     * random.
     */
    int[] animations = {R.drawable.app_yay1, R.drawable.app_yay2,
            R.drawable.app_yay3, R.drawable.app_yay4};
    private RequestManager requestManager;
    TextView redeem;

    /**
     * Stores the bundle as fragment arguments so the platform keeps it when the fragment is
     * recreated. onCreateView calls getBoolean on these arguments directly, so a null bundle would
     * fail there.
     */
    public static FragmentRedeemed create(Bundle args) {
        FragmentRedeemed mFragment = new FragmentRedeemed();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.promo_code);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        View root = i.inflate(R.layout.frame_redeemed, container, false);

        args = getArguments();
        requestManager = Glide.with(this);
        toBook = args.getBoolean("toBook", false);

        // getStickyEvent returns null when no such event has been posted. In that case the bare
        // inflated layout is returned, with no fields filled and no button listener attached.
        CouponRedeemedEvent event = EventBus.getDefault().getStickyEvent(CouponRedeemedEvent.class);

        if (Utility.isEmpty(event)) return root;
        coupon = event.coupon;

        yayPage = root.findViewById(R.id.yayPage);
        yayDesc = (TextView) yayPage.findViewById(R.id.desc);
        TextView title = (TextView) root.findViewById(R.id.title);
        TextView desc = (TextView) root.findViewById(R.id.desc);
        ImageView image = (ImageView) root.findViewById(R.id.image);
        TextView expiry = (TextView) root.findViewById(R.id.expiry);
        ImageView redeemImg = (ImageView) root.findViewById(R.id.redeemImg);

        // The campaign name fills both the detail title and the success panel. A null description
        // hides the description view rather than showing empty text.
        if (!Utility.isEmpty(coupon.campaign)) {
            Campaign campaign = coupon.campaign;
            title.setText(campaign.name);
            yayDesc.setText(campaign.name);
            if (campaign.description == null)
                desc.setVisibility(View.GONE);
            else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(campaign.description);
            }
        }

        if (coupon.expiryDateDisplay == null)
            expiry.setVisibility(View.GONE);
        else {
            expiry.setVisibility(View.VISIBLE);
            // The localized prefix is joined directly to the display string, so any spacing has to
            // come from the resource.
            expiry.setText(getActivity().getString(R.string.expires_on) + coupon.expiryDateDisplay);
        }

        if (coupon.image != null) {
            requestManager
                    .load(coupon.image)
                    .crossFade()
                    .centerCrop()
                    .into(redeemImg);
        }

        // The coupon picture goes into redeemImg, and the separate image view is always hidden.
        image.setVisibility(View.GONE);

        redeemBtn = (Button) root.findViewById(R.id.redeemBtn);
        redeemBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // Passes the incoming arguments back unchanged, so the caller reads the same flags
                // and values from the result.
                i.putExtras(args);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });

        // With hideSuccess set, the celebration panel and redeem title are hidden. Otherwise the
        // panel shows a random image: Math.random() of 0.6 gives (int) 2.4 = 2, the third image.
        // Because the value stays below 1, the index stays within 0..3.
        if ((args.getBoolean("hideSuccess", false))) {
            root.findViewById(R.id.redeemTitle).setVisibility(View.GONE);
            if (args.getBoolean("toReturn", false))
                redeemBtn.setText(R.string.apply);
            yayPage.setVisibility(View.GONE);
        } else {
            yayPage.setVisibility(View.VISIBLE);
            // Yay page
            ((ImageView) yayPage.findViewById(R.id.image))
                    .setImageResource(animations[(int) (Math.random() * 4)]);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showAdBanner() {

    }
}

/*
 * Fills the account header card: the user's first name and profile image come from stored user
 * settings, and the credit and point balances and their on-hold amounts come from the bound item.
 * The constructor binds the views and registers the holder as the click listener of the two
 * balance containers. A tap on either container is forwarded through onClick as a
 * SendToWalletEvent on the default EventBus. The edit icon opens WelcomeActivity for a result, so
 * the holder's context must be an Activity.
 */
package com.priviro.services.home.customer.account.profile.viewholders.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.SendToWalletEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

public class UserInfoViewHolder extends BaseViewHolder<DiscoveryItemAccount> implements View.OnClickListener {

    @BindView( R.id.name ) TextView name;
    @BindView( R.id.user_image ) ImageView profileImg;
    @BindView( R.id.edit ) ImageView edit;
    @BindView( R.id.credits_container ) RelativeLayout creditsContainer;
    @BindView( R.id.credit_points ) TextView credits;
    @BindView( R.id.points_container ) RelativeLayout pointsConatiner;
    @BindView( R.id.points ) TextView points;
    @BindView( R.id.credits_info ) TextView creditsPending;
    @BindView( R.id.points_info ) TextView pointsPending;

    public UserInfoViewHolder( ViewGroup parent ) {
        super( parent, R.layout.item_user_info );
        // Binding must come first, because the view fields stay null until ButterKnife assigns
        // them and the listener calls below would fail.
        ButterKnife.bind( this, itemView );
        creditsContainer.setOnClickListener(this);
        pointsConatiner.setOnClickListener(this);
    }

    @Override
    public void onBind( DiscoveryItemAccount item )
    {
        // The first name is wrapped in a leading space and a trailing "!", with "Priviro" used
        // when no first_name is stored; a stored "Sam" shows " Sam!".
        String username = " "+ AppSettings.SPFUser.getValue( "first_name", "Priviro" ) +"!";
        name.setText( username );

        String image = AppSettings.SPFUser.getValue( "user_image", "" );
        // The placeholder drawable shows until the load finishes, and CircleTransform crops the
        // loaded bitmap before it is set on profileImg.
        Glide.with( context ).load( image ).placeholder( R.drawable.anonymous_customer ).crossFade().transform( new CircleTransform( context ) ).into( profileImg );

        // Outline providers, clipping to an outline and elevation exist only from Lollipop on, so
        // older devices keep a plain view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            profileImg.setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline( View view, Outline outline )
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The oval is rebuilt from the view's current width and height each time
                        // the outline is requested, so the clip and the shadow stay circular after
                        // a resize.
                        outline.setOval(
                            0,
                            0,
                            profileImg.getWidth(),
                            profileImg.getHeight()
                        );

                        profileImg.setClipToOutline( true );
                        profileImg.setElevation( AppSettings.getPixel( context, 4 ) );
                    }
                }
            });
        }

        // A new listener replaces the old one on every bind; the cast throws ClassCastException if
        // context is not an Activity, and request code 232 is what that Activity's
        // onActivityResult will receive.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( context, WelcomeActivity.class );
                i.putExtra( "type", 7 );
                ((Activity) context).startActivityForResult( i, 232 );
            }
        });

        /* Credits */
        if (!Utility.isEmpty( item.credits ))
        {
            // An empty value leaves whatever text the view already holds, which after recycling
            // may come from an earlier bind; the same holds for the three fields below.
            credits.setText( item.credits );
        }

        /* Points */
        if (!Utility.isEmpty( item.points ))
        {
            points.setText( item.points );
        }

        /* CreditsOnHold */
        if (!Utility.isEmpty( item.creditsPending ))
        {
            // The text is the amount, a space, then the on_hold string in lower case.
            creditsPending.setText( item.creditsPending+" "+context.getString( R.string.on_hold ).toLowerCase() );
        }

        /* PointsOnHold */
        if (!Utility.isEmpty( item.pointsPending ))
        {
            pointsPending.setText( item.pointsPending+" "+context.getString( R.string.on_hold ).toLowerCase() );
        }
    }

    @Override
    public void onItemClick( DiscoveryItemAccount item ) {}

    @Override
    public void onItemLongClick( DiscoveryItemAccount item ) {}

    @Override
    public void onClick( View v ) {

        // Only the two balance containers reach this switch, because the edit icon has its own
        // listener; any other id is ignored.
        switch (v.getId()) {

            case R.id.points_container:
                // The event carries the tapped container's id so its receiver can tell points from
                // credits.
                EventBus.getDefault().post( new SendToWalletEvent( R.id.points_container ) );
                break;

            case R.id.credits_container:
                EventBus.getDefault().post( new SendToWalletEvent( R.id.credits_container ) );
                break;

        }
    }
}

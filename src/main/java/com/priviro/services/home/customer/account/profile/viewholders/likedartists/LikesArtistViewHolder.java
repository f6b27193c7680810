/*
 * Shows the profile's liked professionals as a horizontal row inside a staggered-grid feed, or an
 * empty state whose button posts GoToHomeFragmentEvent when the list is empty. The constructor
 * binds the views, hides the progress bar and refresh layout for good, and adds the item spacing
 * once. onBind makes the row span the full grid, gives the inner list a new horizontal layout
 * manager and DiscoveryFeatureArtistsAdapter, and switches between the list and the empty state.
 */
package com.priviro.services.home.customer.account.profile.viewholders.likedartists;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.home.customer.shops.homescreen.DiscoveryFeatureArtistsAdapter;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;

import org.greenrobot.eventbus.EventBus;

public class LikesArtistViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

    @BindView( R.id.recycler_view ) RecyclerView recyclerView;
    @BindView( R.id.refresh_layout ) SwipeRefreshLayout refreshLayout;
    @BindView( R.id.progress_bar ) ProgressBar progressBar;
    @BindView( R.id.imgv_bg_empty_state ) ImageView emptyState;
    @BindView( R.id.imgv_bg_empty_state_pattern ) ImageView emptyStatePattern;
    @BindView( R.id.empty_button_professional ) Button emptyButton;
    @BindView( R.id.empty_text_professional ) TextView emptyText;

    @OnClick( R.id.empty_button_professional )
    void onButtonClick() {
        // The event goes to whatever subscriber is registered on the default EventBus; this holder
        // does not handle it.
        EventBus.getDefault().post( new GoToHomeFragmentEvent() );
    }

    public LikesArtistViewHolder( ViewGroup parent ) {
        super( parent, R.layout.item_liked_artists );

        ButterKnife.bind( this, itemView );

        progressBar.setVisibility( View.GONE );
        refreshLayout.setVisibility( View.GONE );

        // The decoration is added once here, because adding it in onBind would stack one more
        // decoration on each bind and widen the gaps.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
                super.getItemOffsets( outRect, view, parent, state );

                // The first item gets 8 units on its left and 4 on its right, and every other item
                // 4 on each side, so neighbours sit 8 apart and the row starts 8 in; Math.ceil
                // rounds a fractional pixel value up, so 10.5 becomes 11.
                if (parent.getChildLayoutPosition( view ) == 0) {
                    outRect.left = (int) Math.ceil( AppSettings.getPixel( context, 8 ));
                    outRect.right = (int) Math.ceil( AppSettings.getPixel( context, 4 ));
                }
                else {
                    outRect.left = (int) Math.ceil( AppSettings.getPixel( context, 4 ));
                    outRect.right = (int) Math.ceil( AppSettings.getPixel( context, 4 ));
                }
            }
        });
    }

    @Override
    public void onBind( DiscoveryItemAccount item ) {
        // span the full width of the staggered grid
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams( view.getLayoutParams() );
        // The new params copy the view's current width and height, and full span makes the row
        // cover every column of the outer grid.
        layoutParams.setFullSpan( true );
        view.setLayoutParams( layoutParams );

        LinearLayoutManager layoutManager = new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false );

        recyclerView.setLayoutManager( layoutManager );
        // Each item is the screen width divided by 3.5, so about three and a half items show at
        // once; a width of 1080 gives about 308.6 per item.
        DiscoveryFeatureArtistsAdapter adapter = new DiscoveryFeatureArtistsAdapter( context, item.likesProfessionals, AppSettings.getWidth( context ) / 3.5f );
        recyclerView.setAdapter( adapter );

        // likesProfessionals must not be null here, since size() is called on it; the adapter is
        // set even when the list is empty.
        if (item.likesProfessionals.size() == 0)
        {
            // Both branches set all five views, because a recycled holder may still show the other
            // state from an earlier bind.
            recyclerView.setVisibility( View.GONE );
            emptyText.setVisibility( View.VISIBLE );
            emptyButton.setVisibility( View.VISIBLE );
            emptyState.setVisibility( View.VISIBLE );
            emptyStatePattern.setVisibility( View.VISIBLE );
        }
        else
        {
            recyclerView.setVisibility( View.VISIBLE );
            emptyText.setVisibility( View.GONE );
            emptyButton.setVisibility( View.GONE );
            emptyState.setVisibility( View.GONE );
            emptyStatePattern.setVisibility( View.GONE );
        }
    }

    @Override
    public void onItemClick( DiscoveryItemAccount item ) {

    }

    @Override
    public void onItemLongClick( DiscoveryItemAccount item ) {

    }
}

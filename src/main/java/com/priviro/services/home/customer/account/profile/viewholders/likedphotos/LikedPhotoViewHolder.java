/*
 * Shows the profile's liked photos as a horizontal row in the same way as the liked-artists row,
 * with LikedPhotosAdapter as the inner adapter and an empty state whose button posts
 * GoToHomeFragmentEvent. The full-span layout params are set once in the constructor rather than
 * on each bind. The item spacing differs too: a wider leading inset and a thin gap between photos,
 * with pixel values cut to whole numbers by the cast.
 */
package com.priviro.services.home.customer.account.profile.viewholders.likedphotos;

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
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;

import org.greenrobot.eventbus.EventBus;

public class LikedPhotoViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

    @BindView( R.id.recycler_view ) RecyclerView recyclerView;
    @BindView( R.id.refresh_layout ) SwipeRefreshLayout refreshLayout;
    @BindView( R.id.progress_bar ) ProgressBar progressBar;
    @BindView( R.id.imgv_bg_empty_state ) ImageView emptyState;
    @BindView( R.id.imgv_bg_empty_state_pattern ) ImageView emptyStatePattern;
    @BindView( R.id.empty_button_photos ) Button emptyButton;
    @BindView( R.id.empty_text_photos ) TextView emptyText;

    @OnClick( R.id.empty_button_photos ) void onButtonClick() {
        // Posted on the default EventBus for whatever subscriber is registered elsewhere.
        EventBus.getDefault().post( new GoToHomeFragmentEvent() );
    }

    public LikedPhotoViewHolder( ViewGroup parent ) {
        super( parent, R.layout.item_likes_photos );

        ButterKnife.bind( this, itemView );

        // The progress bar and refresh layout are hidden once here and never shown again by this
        // holder.
        progressBar.setVisibility( View.GONE );
        refreshLayout.setVisibility( View.GONE );

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {

                // Only the first photo gets an inset, and only on its left, of 16 units, which
                // separates the row from the screen edge.
                if (parent.getChildLayoutPosition( view ) == 0) {
                    outRect.left = (int) AppSettings.getPixel( view.getContext(), 16 );
                }
                else {
                    // Other photos get 1 unit on each side, so adjacent photos sit 2 apart; the
                    // cast drops any fraction, so 2.5 becomes 2.
                    outRect.left = (int) AppSettings.getPixel( view.getContext(), 1 );
                    outRect.right = (int) AppSettings.getPixel( view.getContext(), 1 );
                }
            }
        });

        // span the full width of the staggered grid
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams( view.getLayoutParams() );
        // Done once at construction, so onBind need not reset it; the copy keeps the inflated
        // width and height.
        layoutParams.setFullSpan( true );
        view.setLayoutParams( layoutParams );
    }

    @Override
    public void onBind( DiscoveryItemAccount item ) {

        // Dividing by 3.5 shows about three and a half photos across the screen.
        float width = AppSettings.getWidth( context ) / 3.5f;
        LinearLayoutManager layoutManager = new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false );

        recyclerView.setLayoutManager( layoutManager );
        // A new adapter is created on every bind, so the list always reflects the current item.
        recyclerView.setAdapter( new LikedPhotosAdapter( context, item.likesPhotos, width ) );

        // likesPhotos must not be null, since size() is called on it; an empty list hides the row
        // and shows the empty state.
        if (item.likesPhotos.size() == 0)
        {
            // All five views are set in both branches, so a recycled holder never keeps the other
            // state.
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

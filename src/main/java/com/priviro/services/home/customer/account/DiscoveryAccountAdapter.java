/*
 * Shows a list of DiscoveryItemAccount entries in a RecyclerView, choosing a view holder class
 * from each entry's integer type field. RecyclerView asks getItemViewType for an item's type,
 * passes that value to onCreateViewHolder to build the matching holder, and then onBindViewHolder
 * hands the item to the holder's onBind. setData only swaps the list reference and calls no notify
 * method, so the RecyclerView redraws only when the adapter's notify methods are called.
 */
package com.priviro.services.home.customer.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.priviro.services.home.customer.account.profile.viewholders.BannerViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.CarClubBannerViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.NtucBannerViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.VerifyEmailMobileViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.coupon.CouponViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.info.UserInfoViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.likedartists.LikesArtistViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.likedphotos.LikedPhotoViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.pendingbookings.PendingBookingsViewHolder;
import com.priviro.services.home.customer.account.profile.viewholders.tier.UserTierViewHolder;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;

import java.util.List;

public class DiscoveryAccountAdapter extends RecyclerView.Adapter<BaseViewHolder<DiscoveryItemAccount>> {
    /**
     * Backing list; its order is the on-screen order, and each entry's type picks the view holder.
     */
    private List<DiscoveryItemAccount> list;
    private Context context;

    public DiscoveryAccountAdapter(Context context, List<DiscoveryItemAccount> list) {
        this.context = context;
        this.list = list;
    }
    public void setData(List<DiscoveryItemAccount> list) {
        this.list = list;
    }

    @Override
    public BaseViewHolder<DiscoveryItemAccount> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder<DiscoveryItemAccount> viewHolder;
        // Maps type codes to holder classes, for example an item with type 8 gets a
        // UserTierViewHolder. Codes 3 and 7, and any other unlisted value, fall through to the
        // default and get a UserInfoViewHolder.
        switch (viewType) {
            case 0:
                viewHolder = new UserInfoViewHolder(viewGroup);
                break;
            case 1:
                viewHolder = new CouponViewHolder(viewGroup);
                break;
            case 2:
                viewHolder = new BannerViewHolder(viewGroup);
                break;
            case 10:
                viewHolder = new NtucBannerViewHolder(viewGroup);
                break;
            case 11:
                viewHolder = new CarClubBannerViewHolder(viewGroup);
                break;
            case 8:
                viewHolder = new UserTierViewHolder(viewGroup);
                break;
            case 6:
                viewHolder = new PendingBookingsViewHolder(viewGroup);
                break;
            case 9:
                viewHolder = new VerifyEmailMobileViewHolder(viewGroup);
                break;
            case 4:
                viewHolder = new LikesArtistViewHolder(viewGroup);
                break;
            case 5:
                viewHolder = new LikedPhotoViewHolder(viewGroup);
                break;
            default:
                viewHolder = new UserInfoViewHolder(viewGroup);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<DiscoveryItemAccount> viewHolder, int position) {
        // The position comes from RecyclerView and is within getItemCount, which reads the same
        // list.
        DiscoveryItemAccount item = list.get(position);
        viewHolder.onBind(item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is what onCreateViewHolder receives as viewType.
        return list.get(position).type;
    }
}

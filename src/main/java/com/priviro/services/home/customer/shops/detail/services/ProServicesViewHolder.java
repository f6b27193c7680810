/*
 * Shows a DiscoveryItem's servicesList as a nested vertical list through
 * ProfessionalServicesAdapter2.
 */
package com.priviro.services.home.customer.shops.detail.services;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

import java.util.ArrayList;

public class ProServicesViewHolder extends BaseViewHolder<DiscoveryItem> {

	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;

	ProfessionalServicesAdapter2 adapter;

	public ProServicesViewHolder(ViewGroup viewGroup) {
		super(viewGroup, R.layout.fragment_professional_profile_services);
		ButterKnife.bind(this, itemView);
		// Full span keeps the row across every column when the parent uses a
		// StaggeredGridLayoutManager.
		StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
		layoutParams.setFullSpan(true);
		view.setLayoutParams(layoutParams);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		// No selection list is given; the adapter creates one on the first checkbox tick.
		adapter = new ProfessionalServicesAdapter2(context, new ArrayList<>(), null);
		recyclerView.setAdapter(adapter);

		// The nested list does not scroll by itself and leaves scrolling to the outer list.
		recyclerView.setNestedScrollingEnabled(false);
	}

	@Override
	public void onBind(DiscoveryItem object) {
		// Contents are replaced rather than appended, so a recycled holder shows only the new
		// item's services.
		adapter.list.clear();
		adapter.list.addAll(object.servicesList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(DiscoveryItem item) {

	}

	@Override
	public void onItemLongClick(DiscoveryItem item) {

	}
}

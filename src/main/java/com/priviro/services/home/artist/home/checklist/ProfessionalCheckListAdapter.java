/*
 * Shows the checklist in a RecyclerView with three kinds of row. The header at position 0 sums up
 * the current professional, and the rows after it are completed or pending tasks, chosen by each
 * item's isCompleted flag. The header reads its image, name, location and housecall surcharge from
 * AppSettings.SPFUser preferences, not from the list item. It also shows a completed count that
 * arrives with the data. setData swaps in a new list and count and resets lastPosition, so the
 * header's progress animation plays once for each new data set.
 */
package com.priviro.services.home.artist.home.checklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ProfessionalCheckList;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.List;

public class ProfessionalCheckListAdapter extends RecyclerView.Adapter<ProfessionalCheckListAdapter.ViewHolder> {

	private Context context;
	private List<ProfessionalCheckList> checklist;
	private int progress;
	/**
	 * The highest position already animated; -1 means nothing has been animated yet for the
	 * current data.
	 */
	private int lastPosition = - 1;

	public ProfessionalCheckListAdapter(Context context, List<ProfessionalCheckList> list) {
		this.context = context;
		checklist = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder holder;

		// View types follow getItemViewType: 0 is the header, 1 is a completed task and any other
		// value is a pending task.
		if (viewType == 0) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checklist_header, parent, false);
			holder = new HeaderViewHolder(itemView);
		} else if(viewType == 1) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_list_subsection_selected, parent, false);
			holder = new CompletedViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checklist_pending, parent, false);
			holder = new PendingViewHolder(itemView);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// For the header this is the placeholder item at index 0, which the header branch never
		// reads.
		ProfessionalCheckList checkListItem = checklist.get(position);

		if (holder.getItemViewType() == 0) {

			HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
			animateProgress(viewHolder.progressBar, position);

			// The string resource is a format string that receives the count as text. It is parsed
			// as HTML, so markup in the resource is rendered.
			viewHolder.tasksCompleted.setText(Html.fromHtml(String.format(context.getString(R.string.professional_checklist_tasks_completed), String.valueOf(progress))));

			// Apply image
			if(!Utility.isEmpty(AppSettings.SPFUser.getValue("professional_image", ""))){
				// A stored image is loaded cropped to a circle, with a placeholder shown while it
				// loads. Without a stored image, a fixed anonymous image is set instead.
				Glide.with(context)
						.load(AppSettings.SPFUser.getValue("professional_image", ""))
						.placeholder(R.drawable.ic_nav_profile_placeholder)
						.dontAnimate()
						.transform(new CircleTransform(context))
						.into(viewHolder.proImage);
			}
			else{
				viewHolder.proImage.setImageResource(R.drawable.anonymous_artist_circle);
			}

			// Apply Username
			String username = AppSettings.SPFUser.getValue("professional_username", "");
			// An empty stored username falls back to the literal "You".
			viewHolder.proUsername.setText(Utility.isEmpty(username) ? "You" : username);

			// Apply Location
			String location = AppSettings.SPFUser.getValue("professional_neighbourhood", "").split(",")[0].trim();
			// This branch runs only when location is empty, so the concatenation gives just the
			// stored country.
			location = Utility.isEmpty(location) ? location + AppSettings.SPFUser.getValue("professional_country", "") : location ;

			boolean isHouseCallOn = AppSettings.SPFUser.getValue("professional_housecall", false);
			if(isHouseCallOn){
				double housecallSurchargePrice = AppSettings.SPFUser.getValue("professional_housecall_charges", 0.0);
				String housecallSurchagePriceDisplay = AppSettings.SPFUser.getValue("professional_housecall_charges_display", "");

				String[] surcharge;
				String priceToDisplay;

				// A whole-number surcharge drops its decimals: a stored display string is cut at
				// its first dot, and otherwise 15.0 becomes "15". A fractional 12.5 stays "12.5".
				// The text is then appended as " • <housecall label> (+15)".
				if(housecallSurchargePrice % 1 == 0){
					if(!Utility.isEmpty(housecallSurchagePriceDisplay))
						surcharge = housecallSurchagePriceDisplay.split("\\.");
					else
						surcharge = String.valueOf(housecallSurchargePrice).split("\\.");

					priceToDisplay = surcharge[0];
				} else{
					priceToDisplay = String.valueOf(housecallSurchargePrice);
				}

				String housecallPrice = "(+" + priceToDisplay + ")";
				location = location + " • " + context.getString(R.string.housecall)+ " " + housecallPrice;
			}
			viewHolder.proLocation.setText(location);

		} else if(holder.getItemViewType() == 1) {
			CompletedViewHolder viewHolder = (CompletedViewHolder) holder;
			viewHolder.title.setText(checkListItem.title);
			viewHolder.description.setText(checkListItem.description);

		} else {
			PendingViewHolder viewHolder = (PendingViewHolder) holder;
			viewHolder.title.setText(checkListItem.title);
			viewHolder.description.setText(checkListItem.description);
		}
	}

	private void animateProgress(ProgressBar progressBar, int position) {

		// Only a bind at a position past lastPosition animates. After the header at position 0 has
		// animated, binding it again while scrolling does not restart the animation until setData
		// resets lastPosition.
		if (position > lastPosition) {
			// Animates from 0 to progress times 100 over 500 ms, so 3 completed tasks target 300.
			ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, progress * 100);
			anim.setDuration(500);
			progressBar.startAnimation(anim);
			lastPosition = position;
		}
	}

	/**
	 * A shared base lets onCreateViewHolder return any of the three holders, and onBindViewHolder
	 * casts back to the right one by view type.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	// Header with the professional's summary and task progress
	private class HeaderViewHolder extends ViewHolder {

		ProgressBar progressBar;
		ImageView proImage;
		TextView proUsername;
		TextView proLocation;
		TextView tasksCompleted;

		public HeaderViewHolder(View itemView) {
			super(itemView);

			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			proImage = (ImageView) itemView.findViewById(R.id.image);
			proUsername = (TextView) itemView.findViewById(R.id.username);
			proLocation = (TextView) itemView.findViewById(R.id.location);
			tasksCompleted = (TextView) itemView.findViewById(R.id.number_of_tasks_completed);
		}
	}

	// Completed checklist task
	private class CompletedViewHolder extends ViewHolder {

		public TextView title;
		public TextView description;

		public CompletedViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.subsection_title);
			description = (TextView) itemView.findViewById(R.id.subsection_desc);
		}
	}

	// Pending checklist task
	private class PendingViewHolder extends ViewHolder {

		public TextView title;
		public TextView description;

		public PendingViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.subsection_title);
			description = (TextView) itemView.findViewById(R.id.subsection_desc);
		}
	}

	@Override
	public int getItemCount() {
		return checklist.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the header. Other positions return 1 when completed and 2 when
		// pending, and this must match the layouts chosen in onCreateViewHolder.
		return position == 0 ? 0 : checklist.get(position).isCompleted ? 1 : 2;
	}

	/**
	 * The list is kept by reference. The fragment holds the same object and clears it in onResume
	 * before fetching again.
	 */
	public void setData(List<ProfessionalCheckList> checklist, int progress)
	{
		this.checklist = checklist;
		this.progress = progress;
		// Resetting to -1 lets the header's progress bar animate again for the new count.
		lastPosition = -1;
		notifyDataSetChanged();
	}
}

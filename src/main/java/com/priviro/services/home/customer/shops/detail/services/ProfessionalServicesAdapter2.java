/*
 * Renders a flat list of Service rows and Profession header rows, and tracks which services are
 * ticked. getItemViewType picks the row type from the entry's class. onCreateViewHolder builds a
 * service card for type 0 and a header for any other type. Tick state is kept by adapter position
 * in statesMap and mirrored in the selected list. Each checkbox toggle posts one reused
 * ServiceSelectionUpdatedEvent on the default EventBus.
 */
package com.priviro.services.home.customer.shops.detail.services;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.event.ServiceSelectionUpdatedEvent;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ProfessionalServicesAdapter2 extends RecyclerView.Adapter<ProfessionalServicesAdapter2.ViewHolder> {

	Context context;
	public List<MasterCategory> list;

	ServiceSelectionUpdatedEvent serviceSelectionUpdatedEvent;
	public boolean hideAllItems = false;
	public boolean showMoreInfo = false;
	String[] timeUnit ;
	private static final int MAX_LENGTH_DESC = 150;
	List<MasterCategory> selected;
	/**
	 * Checkbox state keyed by adapter position, so it follows positions, not items; a missing key
	 * counts as unticked.
	 */
	Map<Integer, Boolean> statesMap;
	static final int TYPE_COUNT = 6;

	public ProfessionalServicesAdapter2(Context context, List<MasterCategory> objects, List<MasterCategory> selected) {
		list = objects;
		this.selected = selected;
		// Unit labels are indexed by each service's showDurationTimeUnit, which must lie within
		// this array.
		this.timeUnit = context.getResources().getStringArray(R.array.time_unit_array);
		this.context = context;
		List<MasterCategory> eventServices = new ArrayList<MasterCategory>();
		statesMap = new VaniHashMap<Integer, Boolean>();
		serviceSelectionUpdatedEvent = new ServiceSelectionUpdatedEvent(eventServices);
	}

	// when list.get(position) instanceof Service -> 0
	// when list.get(position) instanceof Profession -> 1
	// when list.get(position) instanceof ServiceMenu -> 2
	public static int getTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (viewType == 0) {
			final View rowView = inflater.inflate(R.layout.item_professional_profile_service, parent, false);
			viewHolder = new ViewHolder(rowView);
			viewHolder.name = (TextView) rowView.findViewById(R.id.text_collection_name);
			viewHolder.description = (TextView) rowView.findViewById(R.id.text_collection_duration);
			viewHolder.duration = (TextView) rowView.findViewById(R.id.textv_pro_service_duration);
			viewHolder.price = (TextView) rowView.findViewById(R.id.textv_pro_service_price);
			viewHolder.serviceItem = (CardView) rowView.findViewById(R.id.cv_pro_service);
			viewHolder.readMore = (ImageButton) rowView.findViewById(R.id.btn_pro_service_desc_more);
			viewHolder.book = (CheckBox) rowView.findViewById(R.id.cb_collection);
		} else {
			final View rowView = inflater.inflate(R.layout.item_professional_service_header, parent, false);
			viewHolder = new ViewHolder(rowView);
			viewHolder.name = (FontText) rowView.findViewById(R.id.service_type);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		int type = getItemViewType(position);

		final MasterCategory s = this.list.get(position);
		switch (type) {
			case 0:
				String desc = s.description;
				// Descriptions longer than 150 characters are cut to their first 151 and given
				// "...". A 200-character text shows 151 characters plus the ellipsis, and the
				// read-more button appears.
				if (!Utility.isEmpty(desc) && desc.length() > MAX_LENGTH_DESC) {
					desc = s.description.substring(0, MAX_LENGTH_DESC + 1) + "...";
					viewHolder.isExpanded = false;
					viewHolder.readMore.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isExpanded = true;
					viewHolder.readMore.setVisibility(View.GONE);
				}
				final String finalDesc = desc;
				viewHolder.description.setText(desc);
				viewHolder.name.setText(((Service) s).title);
				String duration = ((Service) s).showDurationTime + timeUnit[((Service) s).showDurationTimeUnit];
				viewHolder.duration.setText(duration);
				// Formatted in the default locale: 25.0 becomes "$25.00" and then "$25", while
				// 25.5 stays "$25.50". The trim looks for a period, so locales that use a comma
				// keep the decimals.
				String price = "$" + String.format(Locale.getDefault(), "%.2f", (((Service) s).price));
				if (price.endsWith(".00"))
					price = price.substring(0, price.indexOf(".00"));
				viewHolder.price.setText(price);
				// A long row starts cut with isExpanded false. The first tap shows the full text
				// and sets it true, and the next tap cuts it again.
				viewHolder.readMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(viewHolder.isExpanded) {
							viewHolder.description.setText(finalDesc);
						} else {
							viewHolder.description.setText(s.description);
						}
						viewHolder.isExpanded= !(viewHolder.isExpanded);
					}
				});
				// Posted so the hit rect is read after layout. The button's touch area grows by
				// 100 pixels on each side and is handed to its parent, which holds one delegate at
				// a time.
				viewHolder.serviceItem.post(new Runnable() {
					@Override
					public void run() {
						Rect delegateArea = new Rect();
						viewHolder.readMore.getHitRect(delegateArea);
						delegateArea.right += 100;
						delegateArea.bottom += 100;
						delegateArea.top -= 100;
						delegateArea.left -= 100;

						TouchDelegate expandedArea = new TouchDelegate(delegateArea, viewHolder.readMore);
						// give the delegate to an ancestor of the view we're defining the touch area for
						if (View.class.isInstance(viewHolder.readMore.getParent())) {
							((View) viewHolder.readMore.getParent()).setTouchDelegate(expandedArea);
						}
					}
				});
				// Detach the listener before restoring the checkbox state
				viewHolder.book.setOnCheckedChangeListener(null);
				// Restoring the state while no listener is attached keeps a rebind from changing
				// selected or posting an event.
				viewHolder.book.setChecked((statesMap.get(position) != null && statesMap.get(position) == true));
				viewHolder.book.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						// add item to the selection
						if (isChecked) {
							if (selected == null)
								selected = new ArrayList<MasterCategory>();

							// The position captured at bind time keys statesMap, while s keeps
							// selected in step with the box.
							selected.add(s);
						} else {
							if (!(Utility.isEmpty(selected)))
								selected.remove(s);
						}
						// Here we update the state table
						statesMap.put(position, isChecked);

						// The same event object gets the current selected list and is posted on
						// every toggle.
						serviceSelectionUpdatedEvent.setServices(ProfessionalServicesAdapter2.this.selected);
						EventBus.getDefault().post(serviceSelectionUpdatedEvent);
					}
				});

				break;
			case 1:
				// Header rows show the profession name in upper case with widened letter spacing.
				viewHolder.name.setText(s.name.toUpperCase());
				((FontText) viewHolder.name).setSpacing(10f);
				break;
		}


	}

	@Override
	public int getItemViewType(int position) {
		// Any entry that is neither a Profession nor a ServiceMenu gets type 0.
		int type = 0;
		if (list.get(position) instanceof Service) {
			type = 0;
		} else if (list.get(position) instanceof Profession) {
			type = 1;
		} else if (list.get(position) instanceof ServiceMenu) {
			type = 2;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		// hideAllItems hides every row without touching list.
		return hideAllItems ? 0 : list.size();
	}

	/**
	 * Records the state and appends the entry to selected without posting an event or notifying,
	 * so the box shows the change when the row is next bound.
	 */
	public void checkItem(int position, boolean isChecked) {
		// Here we update the state table
		statesMap.put(position, isChecked);

		if (selected == null)
			selected = new ArrayList<MasterCategory>();

		selected.add(list.get(position));
	}

	public void checkItem(MasterCategory item, boolean isChecked) {
		// Here we update the state table
		statesMap.put(list.indexOf(item), isChecked);

		if (selected == null)
			selected = new ArrayList<MasterCategory>();

		selected.add(item);
	}

	/**
	 * One holder class serves both layouts; header rows set only name, so book and the service
	 * views stay null there.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		CheckBox book;
		TextView description;
		ImageButton readMore;
		TextView duration;
		TextView price;
		CardView serviceItem;

		ImageButton image;

		// not all the views will exist, depending on the type of row
		TextView dash;

		TextView status;

		Button delete;
		Button edit;

		LinearLayout imageBox;
		TextView viewImage;
		Button star;

		TextView moreInfo;

		TextView starred;

		/**
		 * Whether the full description is shown; it is reset at each bind from the description
		 * length.
		 */
		boolean isExpanded;

		public ViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping anywhere on a service row flips its checkbox, which runs the bound
					// change listener. Header rows have no checkbox, so their taps do nothing.
					if (!Utility.isEmpty(book)) {
						book.setChecked(!book.isChecked());
					}
				}
			});
		}
	}
}

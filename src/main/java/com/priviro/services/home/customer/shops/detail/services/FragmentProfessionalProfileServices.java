/*
 * Shows a professional's services screen as a vertical RecyclerView of DiscoveryItem rows, filled
 * by two chained network calls. onCreateView reads the arguments, resets the row list and starts
 * loadProDeals. Once the deals request returns or fails, loadProDeals calls loadServices.
 * loadServices fetches the professions and has processProfession flatten them into list. Deals add
 * a subtitle row and a banner row, and services add one row that carries list. All of these rows
 * go into discoveryItems, the list the adapter was built with, and each change is followed by
 * notifyDataSetChanged.
 */
package com.priviro.services.home.customer.shops.detail.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalService;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalProfileServices extends Fragment {

	public static final int MODE_VIEW = 0;
	public static final int MODE_SAVE = 2;
	public static final int MODE_EDIT = 1;
	public static final int TYPE_DOESNT_MATTER = 1923;

	static final String TAG = "tag.RecyclerViewFragment";

	RecyclerView recyclerView;

	int mode = 0;
	String serviceID;
	String proID;
	/**
	 * Flat sequence of Profession and Service entries built by processProfession. The services row
	 * holds this same object, so the list is cleared and refilled in place rather than replaced.
	 */
	ArrayList<MasterCategory> list;
	Professional pro;
	/**
	 * Items to show as already chosen; loadServices matches them against list by id.
	 */
	ArrayList<MasterCategory> selected;
	Bundle args;
	List<DiscoveryItem> discoveryItems;
	List<Deal> dealsList;
	DiscoveryItemAdapterV2 adapter;
	LinearLayoutManager layoutManager;
	ArrayList<ProfessionalService> categories;
	boolean isLoading;

	/**
	 * The given bundle becomes the arguments, so its other keys, such as "json" or "serviceID",
	 * reach onCreateView. The caller's "proId" value is copied under the "proID" key that
	 * onCreateView reads. If "proId" is absent, null is stored and onCreateView falls back to
	 * AppSettings.professional_id.
	 */
	public static FragmentProfessionalProfileServices create(Bundle bundle) {
		FragmentProfessionalProfileServices fragmentProfessionalProfileServices = new FragmentProfessionalProfileServices();
		bundle.putString("proID", bundle.getString("proId"));
		bundle.putInt("mode", MODE_VIEW);
		fragmentProfessionalProfileServices.setArguments(bundle);
		return fragmentProfessionalProfileServices;
	}

	/**
	 * services is set on the field only, not put into the arguments. onCreateView keeps it because
	 * it creates list only when it is null, but loadServices clears it before refilling.
	 */
	public static FragmentProfessionalProfileServices create(String proID, ArrayList<MasterCategory> services) {
		FragmentProfessionalProfileServices fragmentProfessionalProfileServices = new FragmentProfessionalProfileServices();
		Bundle args = new Bundle();
		fragmentProfessionalProfileServices.list = services;
		args.putString("proID", proID);
		args.putInt("mode", MODE_VIEW);
		fragmentProfessionalProfileServices.setArguments(args);
		return fragmentProfessionalProfileServices;
	}

	public static FragmentProfessionalProfileServices create(String proID) {
		FragmentProfessionalProfileServices fragmentProfessionalProfileServices = new FragmentProfessionalProfileServices();
		Bundle args = new Bundle();
		args.putString("proID", proID);
		args.putInt("mode", MODE_VIEW);
		fragmentProfessionalProfileServices.setArguments(args);
		return fragmentProfessionalProfileServices;
	}

	/**
	 * No professional id is passed, so onCreateView later falls back to
	 * AppSettings.professional_id.
	 */
	public static FragmentProfessionalProfileServices create(int mode) {
		FragmentProfessionalProfileServices fragmentProfessionalProfileServices = new FragmentProfessionalProfileServices();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		fragmentProfessionalProfileServices.setArguments(args);
		return fragmentProfessionalProfileServices;
	}

	public FragmentProfessionalProfileServices() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_professional_profile_services, container, false);

		args = getArguments();
		if (args != null) {
			mode = args.getInt("mode");
			proID = args.getString("proID");
			serviceID = args.containsKey("serviceID") ? args.getString("serviceID") : "0";
			if (args.containsKey("json"))
				try {
					// The parsed professional has its photo images dropped. A parse failure only
					// prints the trace and leaves pro as it was.
					pro = Utility.getObjectMapper().readValue(args.getString("json"), Professional.class);
					pro.setPhotoImages(null);
				} catch (IOException e) {
					e.printStackTrace();
				}
		} else {
			mode = 0;
		}

		if (selected == null)
			selected = new ArrayList<>();

		if (list == null)
			list = new ArrayList<>();

		// An existing list is emptied rather than kept, because loadProDeals appends every row
		// afresh on each view creation and would otherwise duplicate them.
		if (Utility.isEmpty(discoveryItems))
			discoveryItems = new ArrayList<>();
		else
			discoveryItems.clear();

		if (Utility.isEmpty(dealsList))
			dealsList = new ArrayList<>();

		// Covers arguments without an id, as from create(int).
		if (proID == null)
			proID = AppSettings.professional_id;

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_background));
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));
		adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);

		// Only type 33 rows react to taps here, and the tap is forwarded to the bound view holder.
		// A row that is off screen has no holder, so nothing happens.
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				DiscoveryItem discoveryItem = discoveryItems.get(position);
				switch (discoveryItem.type) {
					// sub title item
					case 33:
						if (!(Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position)))) {
							RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
							if (viewHolder instanceof BaseViewHolder)
								((BaseViewHolder) viewHolder).onItemClick(discoveryItem);
						}
						break;
				}
			}
		});
		// Starts the chain; services are loaded only from inside loadProDeals's callbacks.
		loadProDeals();
		return view;
	}

	private void loadProDeals() {
		// If no token can be obtained here, nothing is requested, so neither deals nor services
		// load.
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				HashMap<String, String> map = new VaniHashMap<>();
				map.put("access_token", accessToken);
				map.put("status_filter", "listed");
				map.put("professional_id", proID);
				map.put("user_id", AppSettings.getCurrentUserId());

				// Every branch below ends in loadServices, so a missing, unsuccessful or failed
				// deals response still shows the services.
				RestClient.get().getFeaturedDeals(map, 1, 5).enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
						if (Utility.isEmpty(response)
								|| !response.isSuccessful()
								|| Utility.isEmpty(response.body())) {
							loadServices();
							return;
						}

						dealsList = response.body().getData();


						if (!(Utility.isEmpty(dealsList))) {
							DiscoveryItem item = new DiscoveryItem();
							// deals banner item
							item.type = 61;
							item.dealsList = dealsList;
							item.clickHandler = new DiscoveryItem.ClickHandler<Deal>() {
								@Override
								public void onClick(Deal item) {
									HashMap<String, String> properties = new VaniHashMap<>();
									properties.put("deal_id", item.id);
									properties.put("view_name", "Professional Details");
									Utility.sendEventTracking(getActivity(), "Screen - Offer Viewed", properties);
								}
							};
							// A single deal is centred; setupDealsBanner also hides the more link
							// for exactly one deal.
							if (dealsList.size() == 1)
								item.center = true;
							// The banner is appended, and setupDealsBanner then inserts the
							// subtitle at index 0, so from an empty list the order is subtitle,
							// banner. That insert is not notified itself; the notifyDataSetChanged
							// that loadServices runs once it has a token picks it up.
							discoveryItems.add(item);
							adapter.notifyDataSetChanged();

							setupDealsBanner();
						}

						loadServices();
					}

					@Override
					public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
						loadServices();
					}
				});
			}

			@Override
			public void failure(String msg) {
			}
		});
	}

	private void setupDealsBanner() {
		// getString needs the fragment attached; when it is detached, no subtitle is added and the
		// banner shows alone.
		if (isAdded()) {
			final DiscoveryItem subTitleItem = new DiscoveryItem();
			subTitleItem.type = 33;
			subTitleItem.text = getString(R.string.deals);
			subTitleItem.hasLogo = true;
			subTitleItem.logo = R.drawable.offers_home;
			// The more link shows only for two or more deals: 3 deals give disableMore false, 1
			// gives true.
			if (dealsList.size() > 1) {
				subTitleItem.disableMore = false;
			} else {
				subTitleItem.disableMore = true;
			}
			subTitleItem.clickHandler = new DiscoveryItem.ClickHandler() {
				@Override
				public void onClick(Object item) {
					// Opens WelcomeActivity with type 87 and this professional's id, reusing the
					// subtitle text as the title.
					Intent intent = new Intent(getContext(), WelcomeActivity.class);
					intent.putExtra("type", 87);
					intent.putExtra("professional_id", proID);
					intent.putExtra("title", subTitleItem.text);
					startActivity(intent);
				}
			};
			discoveryItems.add(0, subTitleItem);
		}
	}


	/**
	 * Clears list before requesting, so a services row built earlier shows empty until the
	 * response has been processed.
	 */
	public void loadServices() {
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				list.clear();

				if (adapter != null)
					adapter.notifyDataSetChanged();

				RestClient.get().getProfessionalProfessions(accessToken, proID).enqueue(new Callback<ResponseWrapper<List<Profession>>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<List<Profession>>> call, Response<ResponseWrapper<List<Profession>>> response) {
						// Responses that arrive after the fragment is detached are dropped.
						if (isAdded() && !Utility.isEmpty(response)) {
							if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
								List<Profession> results = response.body().getData();
								if (!Utility.isEmpty(results))
									processProfession(results);

								// mark previously selected services
								for (MasterCategory checkS : selected) {
									// For each selected Service, the entry in list with an equal
									// id gets isSelected set. The ids of selected items must
									// therefore be non-null.
									for (MasterCategory listS : list) {
										if (checkS.id.equals(listS.id)) {
											if (checkS instanceof Service)
												((Service) listS).isSelected = true;
										}
									}
								}

								adapter.notifyDataSetChanged();
								checkSelectServices();
							} else {

								try {
									// Unsuccessful responses pass their status code and raw error
									// bytes to AppSettings.onFailure. Reading the body can throw,
									// and that is only printed.
									AppSettings.onFailure(getActivity(), response.code(), null, response.errorBody().bytes(), null, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<List<Profession>>> call, Throwable t) {
						if (isAdded() && !Utility.isEmpty(t))
							t.printStackTrace();
					}
				});
			}
			@Override
			public void failure(String msg) {
				// A token failure is shown to the user as an error built from its message.
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	/**
	 * Rebuilds list as a flat sequence: each published, active profession, followed by the
	 * published, active services of its published, active menus; the menus themselves are not
	 * added. Example: profession A whose menu M holds s1 (published) and s2 (deactivated) gives
	 * [A, s1]. If M were unpublished, the result would be [A].
	 */
	private void processProfession(List<Profession> professions) {
		if (!Utility.isEmpty(professions)) {

			list.clear();

			for (Profession profession : professions) {
				// show only professions that have already been published
				if (!Utility.isEmpty(profession.publishedAt) && Utility.isEmpty(profession.deactivatedAt)) {
					list.add(profession);

					// we only process service menus and services if we have a profession to put them into
					List<ServiceMenu> serviceMenus = profession.serviceMenus;

					if (!Utility.isEmpty(serviceMenus)) {
						for (ServiceMenu serviceMenu : serviceMenus) {
							if (!Utility.isEmpty(serviceMenu.publishedAt) && Utility.isEmpty(serviceMenu.deactivatedAt)) {

								List<Service> services = serviceMenu.services;
								services = Utility.prepareServices(services);

								if (!Utility.isEmpty(services)) {
									for (Service service : services) {
										if (!Utility.isEmpty(service.publishedAt) && Utility.isEmpty(service.deactivatedAt)) {
											list.add(service);
										}
									}
								}
							}
						}
					}
				}
			}

			// Added whenever professions is non-empty, even if every profession was filtered out,
			// which gives an empty services row. The row holds the list object itself.
			DiscoveryItem item = new DiscoveryItem();
			// pro services item
			item.type = 73;
			item.servicesList = list;

			discoveryItems.add(item);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gathers the Service entries in list whose isSelected flag loadServices has set.
	 */
	public void checkSelectServices() {
		ArrayList<Service> ss = new ArrayList();
		for (MasterCategory s : list) {
			if (s instanceof Service
					&& ((Service) s).isSelected == true)
				ss.add((Service) s);
		}
		if (ss.size() > 0) {
		}
	}
}

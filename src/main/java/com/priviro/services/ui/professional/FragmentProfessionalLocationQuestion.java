/*
 * Runs one yes/no step of the professional setup flow, in one of two modes read from the fragment
 * arguments. In service-address mode it fetches the professional's saved addresses and shows
 * either the list with a Next button or an empty panel with Yes/No. In base-address mode it shows
 * only the Yes/No question. Yes opens a further input screen. No either sends a PUT that clears
 * the matching profile flag and moves on, or, when the previous step was already answered No,
 * shows a dialog and goes back. gotoNext chains the steps: service address, then base address,
 * then the photos screen.
 */
package com.priviro.services.ui.professional;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.UserAddressAdapter;
import com.priviro.services.event.EmptyServiceLocationEvent;
import com.priviro.services.home.settings.artist.FragmentProfessionalPhotos;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.FragmentLocationSearchMaps;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalLocationQuestion extends Fragment{

	/**
	 * Mode values passed through the "mode" argument; a mode of 0 means unset and is turned into
	 * MODE_SERVICE_ADDRESS in onCreateView.
	 */
	public static final int MODE_SERVICE_ADDRESS = 1003;
	public static final int MODE_BASE_ADDRESS = 1004;
	
	
	int mode = 0;
	boolean isLoading;
	boolean isIntro;
	/**
	 * True when the screen was reached through a No on the previous step (gotoNext passes its isNo
	 * here), which changes what this screen's No button does.
	 */
	boolean wasNo = false;
	boolean toReturn;
	/**
	 * Set only by the swipe gesture so loadAddresses hides the centre progress bar while the swipe
	 * spinner shows; both network callbacks clear it.
	 */
	private boolean isRefreshing;
	ArrayList<Appointment> appointments; 
	View introStep;
	RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
	SwipeRefreshLayout swipeRefreshLayout;
	TextView question, answer;
	ProgressBar progress;
	Button yes, no, next;
	UserAddressAdapter addressAdapter;
	/**
	 * Backing list shared with addressAdapter; loadAddresses clears and fills this same instance
	 * in place, so replacing it would leave the adapter showing a stale list.
	 */
	List<Address> serviceLocations;
	RelativeLayout emptyServiceLocation;
	String title;
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so empty-location events reach
		// this fragment only while it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * When the address list reports it has become empty, the screen falls back to the Yes/No
	 * question and the server flag is switched off to match.
	 */
	@Subscribe
	public void receiveEmptyServiceLocationEvent(EmptyServiceLocationEvent event) {
		if (!Utility.isEmpty(event)) {
			toggleRecyclerView(false);
			updateServiceLocationFlag(false);
		}
	}
	
	/**
	 * Fetches a token asynchronously, then sends a PUT (as a "_method" field) setting
	 * service_location to "1" or "0". Only errors are shown; a successful update changes nothing
	 * on screen.
	 */
	private void updateServiceLocationFlag(final boolean flag) {
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				Map<String, String> params = new VaniHashMap<String, String>();
				params.put("access_token", accessToken);
				params.put("service_location", flag ? "1" : "0");
				params.put("_method", "PUT");
				RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), params, null).enqueue(new Callback<ResponseWrapper<Professional>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
						if (!Utility.isEmpty(response)) {
							if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
								Utility.displayErrors(getActivity(), response, true);
							}
						} else {
							Utility.displayErrors(getActivity(), null, true);
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
						if (!Utility.isEmpty(t)) t.printStackTrace();
						Utility.displayErrors(getActivity(), null, t, false);
					}
				});
			}

			@Override
			public void failure(String msg) {
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	/**
	 * Same as the three-argument create with toReturn false.
	 */
	public static FragmentProfessionalLocationQuestion create(int mode, boolean wasNo) {
		return create(mode, wasNo, false);
	}
	
	/**
	 * The bundle keys written here must match the ones onCreateView reads back.
	 */
	public static FragmentProfessionalLocationQuestion create(int mode, boolean wasNo, boolean toReturn) {
		FragmentProfessionalLocationQuestion fragment = new FragmentProfessionalLocationQuestion();
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		b.putBoolean("wasNo", wasNo);
		b.putBoolean("toReturn", toReturn);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isLoading = false;

		setHasOptionsMenu(true);
		// Provisional title; it is replaced once the mode is known and applied again near the end
		// of onCreateView.
		title = getString(R.string.frame_title_service_location);
		getActivity().setTitle(title);
		setToolbar();
		
        Bundle b = getArguments();
        if (b != null) {
        	// The default applies only when the key is missing; an explicit 0 stays 0 and is
        	// mapped to MODE_SERVICE_ADDRESS further down.
        	mode = b.getInt("mode", MODE_SERVICE_ADDRESS);
        	wasNo = b.getBoolean("wasNo", false);
        	toReturn = b.getBoolean("toReturn", false);
        } else {
        	mode = MODE_SERVICE_ADDRESS;
        	wasNo = false;
        	toReturn = false;
        }
        
		View root = inflater.inflate(R.layout.frame_yesno, container, false);
		introStep = root.findViewById(R.id.introStep);
		emptyServiceLocation = (RelativeLayout) root.findViewById(R.id.rl_empty_service_location);
		question = (TextView) root.findViewById(R.id.question);
		answer = (TextView) root.findViewById(R.id.answer);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		yes = (Button) root.findViewById(R.id.yes);
		no = (Button) root.findViewById(R.id.no);
		next = (Button) root.findViewById(R.id.btn_pro_creation_service_location_next);
		swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_pro_creation_refresh);
		// isRefreshing must be set before loadAddresses runs so its token callback picks the swipe
		// spinner over the progress bar.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
		        isRefreshing = true;
		        loadAddresses(true);
			}
		});
		recyclerView = (RecyclerView) root.findViewById(R.id.rcv_pro_creation_service_location);

		answer.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes isNo false, so the next screen's No button clears its flag rather than
				// showing the no-address dialog.
				FragmentProfessionalLocationQuestion.gotoNext(getActivity(), false, mode);
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Service mode opens the map search with flags for the location form; base mode
				// opens the answer screen. Both are pushed on the back stack so Back returns here.
				if (mode == MODE_SERVICE_ADDRESS) {
					Bundle b = new Bundle();
					b.putString("title", title);
					b.putBoolean("isIntro", true);
					b.putBoolean("hasName", true);
					b.putBoolean("hasFloor", false);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentLocationSearchMaps.create(b)).addToBackStack("next").commit();
				} else {
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentProfessionalLocationQuestionAnswer.create(mode, false)).addToBackStack("next").commit();
				}
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A No on both steps would leave the professional with no address, so the dialog's
				// OK pops back to the previous step instead of clearing another flag.
				if (wasNo) {
					if (getActivity() != null) {
						new AlertDialog.Builder(getActivity()).setTitle(R.string.error_no_address_title).setMessage(getString(R.string.error_no_address_desc)).
						setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().getSupportFragmentManager().popBackStack();
							}
							}).show();
					}
				} else {
					setEmpty();
				}
			}
		});

        if (mode == 0) {
			mode = MODE_SERVICE_ADDRESS;
		}
        
        // The recycler must be set up before loadAddresses, because loadAddresses clears
        // serviceLocations and notifies addressAdapter, both of which initialiseRecyclerView
        // creates.
        if (mode == MODE_SERVICE_ADDRESS)
		{
			title = getString(R.string.frame_title_service_location);
			question.setText(R.string.service_address_question);
			introStep.findViewById(R.id.nextStep).setBackgroundResource(R.drawable.progress_grey);
			initialiseRecyclerView();
			loadAddresses(true);
		}
        else if (mode == MODE_BASE_ADDRESS)
		{
			title = getString(R.string.frame_title_service_base);
			question.setText(R.string.service_address_housecall_question);
			introStep.findViewById(R.id.nextStep).setBackgroundResource(R.drawable.progress_green);
			// Base mode never sets up the adapter; hiding the swipe layout here also hides the
			// refresh gesture that would call loadAddresses.
			toggleRecyclerView(false);
		}

		if (getActivity() != null) {
			getActivity().setTitle(title);
		}
		
		return root;
	}
	
    /**
     * A new list is created only when Utility.isEmpty reports the current one empty; otherwise the
     * existing instance is reused and handed to a fresh adapter.
     */
    private void initialiseRecyclerView() {
		if (Utility.isEmpty(serviceLocations)) {
			serviceLocations = new ArrayList<Address>();
		}
		addressAdapter = new UserAddressAdapter(getActivity(), serviceLocations);
		linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(addressAdapter);
    }
    
	/**
	 * With toClear true the list is emptied before fetching, so a refresh does not duplicate rows.
	 * For example, two addresses shown and a refresh that returns the same two leaves two rows,
	 * not four. With false, results are appended.
	 */
	public void loadAddresses(final boolean toClear) {
		if (toClear) {
			serviceLocations.clear();
    		addressAdapter.notifyDataSetChanged();
		}
		
        AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				if (!isRefreshing) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
				}
				// Requests the addresses of the current professional user with the fetched token;
				// the two null arguments are passed through as given.
				RestClient.get().getUserAddresses(accessToken, null, AppSettings.getCurrentProUserId(), null).enqueue(new Callback<ResponseWrapper<List<Address>>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
						// Both refresh indicators are reset first in either callback, so a failed
						// request does not leave a spinner running.
						isRefreshing = false;
						swipeRefreshLayout.setRefreshing(false);
						progress.setVisibility(View.GONE);
						if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
							if (response.isSuccessful()) {
								List<Address> addresses = response.body().getData();
								// An empty or missing data list switches to the empty panel with
								// Yes/No instead of an empty list.
								if (!Utility.isEmpty(addresses)) {
									serviceLocations.addAll(addresses);
									addressAdapter.notifyDataSetChanged();
									toggleRecyclerView(true);
								} else {
									toggleRecyclerView(false);
								}
							} else {
								Utility.displayErrors(getActivity(), response, true);
							}
						} else {
							Utility.displayErrors(getActivity(), null, true);
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
						isRefreshing = false;
						swipeRefreshLayout.setRefreshing(false);
						progress.setVisibility(View.GONE);
						if (!Utility.isEmpty(t)) t.printStackTrace();
						Utility.displayErrors(getActivity(), null, t, false);
					}
				});
			}

			@Override
			public void failure(String msg) {
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}
    
    /**
     * The two states are exclusive: the list plus Next, or the empty panel plus Yes/No. Each call
     * sets all five views so no mixed state remains.
     */
    private void toggleRecyclerView(boolean toShow) {
    	if (toShow) {
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			emptyServiceLocation.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			yes.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		} else {
			swipeRefreshLayout.setVisibility(View.GONE);
			emptyServiceLocation.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			yes.setVisibility(View.VISIBLE);
			no.setVisibility(View.VISIBLE);
		}
	}
	
	private void setToolbar() {
		// The cast assumes the host activity is an AppCompatActivity; any other host throws here.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (!Utility.isEmpty(actionBar)) {
			actionBar.show();
		}
	}

	/**
	 * Clears the flag for the current mode on the server: service_location "0" in service mode, or
	 * housecall "0" with empty housecall_charges in base mode. On success it advances with isNo
	 * true.
	 */
	public void setEmpty() {
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				Map<String, String> params = new VaniHashMap<String, String>();
				params.put("access_token", accessToken);
				if (mode == MODE_SERVICE_ADDRESS) {
					params.put("service_location", "0");
				} else if (mode == MODE_BASE_ADDRESS) {
					params.put("housecall", "0");
					params.put("housecall_charges", "");
				}
				// Yes and No are hidden while the request runs, so the user cannot start a second
				// update until a callback restores them.
				isLoading = true;
				progress.setVisibility(View.VISIBLE);
				yes.setVisibility(View.GONE);
				no.setVisibility(View.GONE);
				getActivity().setProgressBarIndeterminateVisibility(true);
				params.put("_method", "PUT");
				RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), params, null).enqueue(new Callback<ResponseWrapper<Professional>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
						// The reply can arrive after the fragment has been detached, when
						// getActivity() would be null; the isAdded check skips all UI work in that
						// case.
						if (isAdded()) {
							isLoading = false;
							progress.setVisibility(View.GONE);
							yes.setVisibility(View.VISIBLE);
							no.setVisibility(View.VISIBLE);
							getActivity().setProgressBarIndeterminateVisibility(false);
							if (!Utility.isEmpty(response)) {
								if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
									Utility.displayErrors(getActivity(), response, true);
								} else {
									// isNo true means that in service mode the base-address screen
									// opens with wasNo set, so declining there too shows the
									// dialog.
									gotoNext(getActivity(), true, mode);
								}
							} else {
								Utility.displayErrors(getActivity(), null, true);
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
						if (isAdded()) {
							isLoading = false;
							progress.setVisibility(View.GONE);
							yes.setVisibility(View.VISIBLE);
							no.setVisibility(View.VISIBLE);
							getActivity().setProgressBarIndeterminateVisibility(false);
							if (!Utility.isEmpty(t)) t.printStackTrace();
							Utility.displayErrors(getActivity(), null, t, false);
						}
					}
				});
			}

			@Override
			public void failure(String msg) {
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});    	
	}

	/**
	 * Static so other screens can advance the flow. Service mode leads to the base-address screen,
	 * carrying isNo as its wasNo. Every other mode leads to the photos screen, where isNo plays no
	 * part. A null activity does nothing.
	 */
	public static void gotoNext(FragmentActivity activity, boolean isNo, int mode) {
		if (activity != null) {
			// The keyboard is closed before the transaction so it does not stay open over the next
			// screen.
			AppSettings.closeKeyboard(activity);
			if (mode == MODE_SERVICE_ADDRESS) {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, create(MODE_BASE_ADDRESS, isNo)).addToBackStack("next").commit();
			} else {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentProfessionalPhotos.create(true)).addToBackStack("next").commit();
			}
		}
    }
}

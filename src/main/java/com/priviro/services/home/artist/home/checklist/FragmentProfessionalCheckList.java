/*
 * Shows the current professional's checklist as a list, and sends a tap on a pending task to
 * WelcomeActivity. The list, adapter, layout and click handling are set up once after the view is
 * created. Each onResume clears the shown rows and fetches them again: it first gets an access
 * token, then calls the checklist endpoint for the current professional id. The fragment and the
 * adapter end up sharing one list object, with a header item put at index 0, so list indexes match
 * adapter positions.
 */
package com.priviro.services.home.artist.home.checklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.ProfessionalCheckList;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalCheckList extends Fragment {

	/**
	 * ButterKnife fills these fields in onViewCreated, so they are null before then.
	 */
	@BindView(R.id.recycler_view) RecyclerView recyclerView;
	@BindView(R.id.progress_bar) ProgressBar progressBar;

	private ProfessionalCheckListAdapter mAdapter;
	/**
	 * After a successful fetch this is the same list object the adapter holds, so clearing it in
	 * onResume also empties the adapter.
	 */
	private List<ProfessionalCheckList> checklist;

	public static Fragment create(Bundle savedInstances) {
		FragmentProfessionalCheckList fragment = new FragmentProfessionalCheckList();
		fragment.setArguments(savedInstances);
		return (fragment);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frame_professional_checklist, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come before setupRecyclerView, which uses recyclerView.
		ButterKnife.bind(this, view);

		setupRecyclerView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onViewCreated runs before this in the lifecycle, so checklist and mAdapter already
		// exist. Clearing and notifying first stops stale rows from showing while the request
		// runs.
		progressBar.setVisibility(View.VISIBLE);
		checklist.clear();
		mAdapter.notifyDataSetChanged();
		getTaskList();
	}

	@OnClick(R.id.back_button) public void onClickBackButton()
	{
		getActivity().finish();
	}

	private void setupRecyclerView()
	{
		// When the view is created again, a non-empty list is kept and the new adapter is built
		// around the items already loaded.
		if (Utility.isEmpty(checklist))
			checklist = new ArrayList<>();

		mAdapter = new ProfessionalCheckListAdapter(getContext(), checklist);
		recyclerView.setAdapter(mAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Item spacing of 16 is converted to pixels by AppSettings.getPixel and cast to int.
		CheckListItemDecoration itemDecoration = new CheckListItemDecoration((int) AppSettings.getPixel(getContext(), 16));
		recyclerView.addItemDecoration(itemDecoration);

		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {

				// The position indexes checklist directly, which works because index 0 holds the
				// header item added in getTaskList.
				ProfessionalCheckList checkListItem = checklist.get(position);

				// A completed task or an item with no slug ignores the tap. A slug not matched
				// below also does nothing, because the switch has no default.
				if(checkListItem.isCompleted || Utility.isEmpty(checkListItem.slug))
					return;

				// Open the WelcomeActivity screen type matching the pending task
				switch (checkListItem.slug) {

					// Two different slugs lead to the same screen type 27.
					case "submit_business_info":
						navigateTo(27);
						break;

					case "update_business_profile":
						navigateTo(27);
						break;

					case "upload_shop_photos":
						navigateTo(33);
						break;

					case "upload_portfolio_photos":
						navigateTo(31);
						break;

					case "set_availability_hours":
						navigateTo(32);
						break;

					case "list_services":
						navigateTo(26);
						break;

					case "submit_nric_acra":
						navigateTo(78);
						break;

					case "payout_details":
						navigateTo(47);
						break;

					case "subscribe_to_plan":
						navigateTo(110);
						break;
				}
			}
		});
	}

	private void navigateTo(int type)
	{
		Intent intent = new Intent(getContext(), WelcomeActivity.class);
		intent.putExtra("type", type);

		// Shop photos upload
		if(type == 33) {
			// Only type 33 sends photoType "2". Type 31 sends the professional id but no
			// photoType.
			intent.putExtra("proID", AppSettings.getCurrentProUserId());
			intent.putExtra("photoType", "2");
		}

		// Portfolio photos upload
		if(type == 31)
			intent.putExtra("proID", AppSettings.getCurrentProUserId());

		startActivity(intent);
	}

	// Fetch the professional's checklist
	private void getTaskList() {

		// The token is fetched asynchronously, and the checklist request is only made from its
		// success callback.
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				RestClient.get().getProfessionalCheckList(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<List<ProfessionalCheckList>>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<List<ProfessionalCheckList>>> call, Response<ResponseWrapper<List<ProfessionalCheckList>>> response) {

						// If the fragment is no longer attached, the response is dropped, so the
						// views and context of a detached fragment are not touched.
						if(!isAdded() || Utility.isEmpty(response))
							return;

						if(response.isSuccessful() && !Utility.isEmpty(response.body())){
							progressBar.setVisibility(View.GONE);
							// The field is replaced with the response list, and the adapter
							// receives it through setData below.
							checklist = response.body().getData();

							// The completed count is taken before the header is added. For
							// example, 5 tasks with 3 completed give progress 3 and a list of 6
							// items.
							int progress = 0;
							for(int i = 0; i < checklist.size(); i++)
							{
								if(checklist.get(i).isCompleted)
									progress++;
							}

							ProfessionalCheckList checkListItem = new ProfessionalCheckList();
							// Type 0 marks the header row. The adapter also treats position 0 as
							// the header whatever this item holds.
							checkListItem.type = 0;
							checklist.add(0, checkListItem);

							mAdapter.setData(checklist, progress);
						}
						else
						{
							progressBar.setVisibility(View.GONE);
							// An HTTP error or an empty body is shown through
							// Utility.displayErrors, and the list stays cleared.
							Utility.displayErrors(getContext(), response, true);
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<List<ProfessionalCheckList>>> call, Throwable t) {
						progressBar.setVisibility(View.GONE);
						Utility.displayErrors(getContext(), null, t, true);
					}
				});
			}

			@Override
			public void failure(String msg) {
				// A token failure is wrapped in a Throwable carrying the callback message and goes
				// to the same error display as a network failure.
				progressBar.setVisibility(View.GONE);
				Throwable t = new Throwable(msg);
				Utility.displayErrors(getContext(), null, t, true);
			}
		});
	}
}

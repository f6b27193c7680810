/*
 * Shows a paged grid of a professional's photos fetched from the REST client, with 300px and 800px
 * image URLs built through Thumbor for each result. The arguments from create(...) decide the
 * title, the Next button and what a tap does. When the current pro views their own photos, an add
 * tile leads to a gallery picker, and each picked image is uploaded with live progress. When
 * viewing another pro, up to 10 photos can be multi-selected by drag or long press and sent on.
 * Paging state is shared between loadPhotos and the scroll listener. EventBus is registered only
 * between onStart and onStop, and it supplies the Professional that sendPhoto reads.
 */
package com.priviro.services.home.settings.artist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.CustomGalleryActivity;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.adapter.PhotosAdapter;
import com.priviro.services.event.EditPhotoDescriptionEvent;
import com.priviro.services.event.ExpandedListWithSpecsEvent;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.event.PortfolioSelectionEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.ui.main.DiscoveryWorksExpandedListActivity;
import com.priviro.services.ui.professional.FragmentProfessionalPersonalInfo;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;
import com.priviro.services.view.ProgressRequestBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@RuntimePermissions
public class FragmentProfessionalPhotos extends BackFragment {
	/** The code of multiple image picker. */
	private static final int CODE_PICKER_MULTIPLE = 1210;
	/** The code of the edit photo screen. */
	private static final int CODE_EDIT_PHOTO = 1211;

	Button next;
	Toolbar toolbar;
	FontText title;
	ProgressBar photosProgress;
	/**
	 * Ids of photos tagged for the service. The list is created only when serviceID is non-null,
	 * so every use of it sits behind a serviceID check.
	 */
	ArrayList<String> taggedPhotos;

	/**
	 * Photos chosen in selection mode; checkSelection keeps this at 10 or fewer.
	 */
	ArrayList<Photo> selectedList;

	GridView grid;
	PhotosAdapter adapter;
	/**
	 * Backing list shared with the adapter, and it outlives view recreation. For the owner's own
	 * editable grid, index 0 holds the add tile whose image is "newType".
	 */
	ArrayList<Photo> list;
	/**
	 * Paging state: isLoading blocks overlapping requests, isFinish stops further pages, and page
	 * is the last page requested, starting at 1.
	 */
	boolean needLoad;
	boolean isLoading;
	boolean isFinish;
	int page;

	Professional pro;
	String proName;
	String proID;
	String customerUserId;
	String serviceID;
	String serviceTitle;
	String extraUrl;
	String photoType;
	boolean isAdding;
	ProgressBar progress;
	/**
	 * selectionMode is true while selectedList is non-empty. selectionModeCheck stays true from a
	 * touch in selection mode until ACTION_UP, so a gesture that empties the selection is still
	 * consumed by the touch listener.
	 */
	boolean selectionMode;
	boolean isIntro;
	long lastUpTime;
	/**
	 * Grid position last toggled during a drag, or -1 for none, so moving within one cell does not
	 * toggle it twice.
	 */
	int lastMotionPos = -1;
	boolean selectionModeCheck;
	boolean fromChat;
	/**
	 * Page-size threshold: a page with fewer results than this marks the list finished.
	 */
	int result = 10;

	/**
	 * Object type and id sent with createPhoto. objId starts as the current pro user id, and
	 * loadPhotos overwrites both on each request.
	 */
	String objType;
	String objId;

	View introStep;
	TextView photosDesc;

	Thumbor thumbor;
	private RequestManager requestManager;

	public FragmentProfessionalPhotos() {

	}

	public static FragmentProfessionalPhotos create(boolean isIntro) {
		FragmentProfessionalPhotos fragment = new FragmentProfessionalPhotos();
		Bundle b = new Bundle();
		b.putBoolean("isIntro", isIntro);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Writes isIntro into the caller's own bundle before attaching it, so the caller's bundle is
	 * changed too.
	 */
	public static FragmentProfessionalPhotos create(Bundle b, boolean isIntro) {
		FragmentProfessionalPhotos fragment = new FragmentProfessionalPhotos();
		b.putBoolean("isIntro", isIntro);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here makes EventBus deliver any pending sticky PassProfessionalEvent
		// straight away. onCreateView has already run by then, so argument values such as proName
		// are set first.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	@Subscribe(sticky = true)
	public void getProfessional(PassProfessionalEvent event) {
        Timber.d( "Removing sticky event of pass professionalevent");
		// Removing the sticky event means it is handled once; later registrations will not receive
		// the same professional again. proName is taken from the username only when the arguments
		// gave none.
		EventBus.getDefault().removeStickyEvent(event);
		if(event.getProfessional() != null){
			pro = event.getProfessional();
			if(pro.username != null && proName == null){
				proName = pro.username;
			}
		}

	}

	/**
	 * Reads getArguments() without a null check, so this relies on the fragment having been built
	 * through one of the create(...) factories.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		thumbor = AppSettings.getThumbor();
		toolbar = (Toolbar) this.getActivity().findViewById(R.id.toolBar);
		this.getActivity().findViewById(R.id.chatBox).setVisibility(View.VISIBLE);
		this.getActivity().findViewById(R.id.topImage).setVisibility(View.GONE);
		title = (FontText) toolbar.findViewById(R.id.title);
		title.setFont("Karla-Regular.ttf");
		title.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));

		View root = inflater.inflate(R.layout.frame_professional_photos, container, false);

		initialisePhotoVariables();

		photosProgress = (ProgressBar)root.findViewById(R.id.photosProgress);
		progress = (ProgressBar)root.findViewById(R.id.progress);
		introStep = root.findViewById(R.id.introStep);
		photosDesc = (TextView)root.findViewById(R.id.photos_desc);
		next = (Button)root.findViewById(R.id.next);
        next.setAllCaps(false);
        next.setBackgroundResource(R.drawable.round_button_blue);

		Bundle b =getArguments();
		proName = b.containsKey("proName") ? b.getString("proName") : null;
		// A missing proID means the current pro user's own photos, which turns on the owner
		// branches below.
		proID = b.containsKey("proID") ? b.getString("proID") : AppSettings.getCurrentProUserId();
		serviceID = b.containsKey("serviceID") ? b.getString("serviceID") : null;
		serviceTitle = b.containsKey("serviceTitle") ? b.getString("serviceTitle") : null;
		isAdding= b.containsKey("isAdding") ? b.getBoolean("isAdding") : false;
		fromChat = b.containsKey("fromChat") ? b.getBoolean("fromChat") : false;

		photoType = b.containsKey("photoType") ? b.getString("photoType") : "1";

		// The branch order decides the title: a service comes first, then photoType "3", then
		// another pro's photos, then the owner coming from chat, and finally the owner's editable
		// grid.
		extraUrl = "";
		if(serviceID != null){
			photosDesc.setVisibility(View.VISIBLE);
			photosDesc.setText(R.string.professional_photos_desc);
			if(isAdding) {
				photosDesc.setText(R.string.tag_images_desc);
				this.getActivity().setTitle(R.string.tag_images);
			}
			else {
				photosDesc.setText(serviceTitle);
				this.getActivity().setTitle(R.string.service_portfolio);
			}
			extraUrl = "/services/"+serviceID;
			taggedPhotos = new ArrayList<>();
		}
		else if("3".equals(photoType)){ //Service Reviews
			photosDesc.setVisibility(View.GONE);
			this.getActivity().setTitle(R.string.service_review);
		}
		else if(!proID.equals(AppSettings.getCurrentProUserId())){
			photosDesc.setVisibility(View.GONE);
			if(b.containsKey("title")){
				this.getActivity().setTitle(R.string.location_photos);
			}
			else this.getActivity().setTitle(R.string.service_portfolio);
		}
		else if(proID.equals(AppSettings.getCurrentProUserId()) && fromChat ){
			photosDesc.setVisibility(View.GONE);

			if(b.containsKey("title")){
				this.getActivity().setTitle(R.string.location_photos);
			}
			else this.getActivity().setTitle(R.string.service_portfolio);

		}
		else if(proID.equals(AppSettings.getCurrentProUserId())){
			this.getActivity().setTitle(R.string.frame_title_edit_photos);
			if(isIntro) photosDesc.setText(R.string.professional_photos_desc);
			else {
				if ("2".equals(photoType)) { //Location Photos
					this.getActivity().setTitle(getString(R.string.frame_title_edit_location_photos));
					photosDesc.setText(getString(R.string.professional_location_photos_desc));
				}

				else photosDesc.setVisibility(View.GONE);

			}
		}
		// isIntro is taken from the arguments only here, after the title branches above have
		// already read the field.
		isIntro = b.getBoolean("isIntro");

		if(isIntro){
			introStep.setVisibility(View.VISIBLE);
			this.getActivity().setTitle(R.string.frame_title_add_photos);
			next.setText(getString(R.string.professional_next));
			next.setVisibility(View.VISIBLE);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment fragment = new FragmentProfessionalPersonalInfo();
					((WelcomeActivity)getActivity()).setFragment(fragment);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("next").commit();
				}
			});
		}
		else if(serviceID != null){
			next.setVisibility(View.VISIBLE);
			next.setText(R.string.action_save);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Joins the tagged ids into a bracketed comma list; for example, ids a and b
					// give "[a,b]". The click then swaps the button for the progress bar.
					String idList = "[";
					boolean first = true;
					for(String s : taggedPhotos){
						if(first) first = false;
						else idList += ",";
						idList += s;
					}
					idList += "]";
					{
						photosProgress.setVisibility(View.VISIBLE);
						next.setVisibility(View.GONE);
					}
				}
			});
		}
		else
			next.setVisibility(View.GONE);

		// The list survives view recreation, for example when returning from the back stack. Only
		// the first creation marks it for loading, and the adapter is rebound to the existing
		// items.
		if(list == null) {
			list = new ArrayList<Photo>();
			needLoad = true;
		}

		requestManager = Glide.with(this);


		adapter = new PhotosAdapter(this.getActivity(), list, requestManager);
		adapter.notifyDataSetChanged();

		selectedList = new ArrayList<Photo>();

		grid = (GridView)root.findViewById(R.id.photos);
		// Three columns are used when viewing another pro or reviews; otherwise the layout's own
		// column count applies.
		if((!proID.equals(AppSettings.getCurrentProUserId())) || "3".equals(photoType))
			grid.setNumColumns(3);
		grid.setAdapter(adapter);
		// In selection mode this implements drag-to-select. ACTION_DOWN (0) toggles the cell under
		// the finger, ACTION_MOVE (2) toggles each newly entered cell once, and ACTION_UP (1) ends
		// the gesture. Returning true consumes the event, so item clicks and scrolling do not fire
		// while selecting. Touches outside any cell return false.
		grid.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(selectionMode || selectionModeCheck){

					selectionModeCheck = true;
					int pos = grid.pointToPosition((int)motionEvent.getX(), (int)motionEvent.getY());
					if(pos > -1 && pos < list.size()){
						if(motionEvent.getAction() == 0) {
							lastMotionPos = pos;
							checkSelection(pos);
						}
						else if(motionEvent.getAction() == 2){
							if(lastMotionPos != pos){
								lastMotionPos = pos;
								checkSelection(pos);
							}
						}
						else if(motionEvent.getAction() == 1){
							lastUpTime = Calendar.getInstance().getTimeInMillis();
							lastMotionPos = -1;
							selectionModeCheck = false;
						}
					}
					else return false;
					return true;
				}
				else return false;
			}

		});

		// A long press starts selection. checkSelection returns false for the owner's own editable
		// grid, which leaves the long press unconsumed there.
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position,
					long id) {
				if(selectionMode || selectionModeCheck) return false;
				else {
					lastMotionPos = position;
					return checkSelection(position);
				}
			}
		});

		// Branches in order: ignore the tap during selection or on image-less items; the add tile
		// asks for permissions and opens the picker; tagging mode toggles the tag; viewing others
		// or reviews opens a viewer; otherwise the owner edits the photo.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
									long id) {
				if(selectionMode || selectionModeCheck || list.get(pos).image == null) return;
				else if(selectionMode) checkSelection(pos);
				else if(list.get(pos).image.equals("newType")) {
					FragmentProfessionalPhotosPermissionsDispatcher.getPhotoWithCheck(FragmentProfessionalPhotos.this);
				}
				else if(serviceID != null && isAdding){
					String getId = list.get(pos).id;
					// The adapter flips isSelected on the photo, and that new state decides
					// whether its id is added to or removed from taggedPhotos.
					adapter.changeSelection(v, pos);
					adapter.notifyDataSetChanged();
					if(list.get(pos).isSelected){
						taggedPhotos.add(getId);
					}
					else {
						taggedPhotos.remove(getId);
					}
				}
				else if(!AppSettings.getCurrentProUserId().equals(proID) || "3".equals(photoType)){
					// For photoType "1", the expanded list activity receives the pro, the type and
					// the tapped position through a sticky event. The other types open a gallery
					// dialog over the 800px URLs of all loaded photos, starting at the tapped one.
					if("1".equals(photoType)){
						EventBus.getDefault().postSticky(new ExpandedListWithSpecsEvent(proID, photoType,
								pos));
						Intent intent = new Intent(getContext(), DiscoveryWorksExpandedListActivity.class);
						startActivity(intent);
					}else{
						String[] imageUrls = new String[list.size()];
						for(int i = 0; i < list.size(); i++){
							imageUrls[i] = list.get(i).thumborImageNormal;
						}
						GalleryDialog dialog = GalleryDialog.create(pos, imageUrls, true);
						dialog.show(getChildFragmentManager(), "gallery");
					}
				}
				else editPhoto(pos);
			}
			
		});

		if(needLoad)
			loadPhotos(true);

		grid.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
				// Loads the next page once the first visible item is within 3 of the last full
				// screen. For example, with 30 items and 12 visible the threshold is 15, so
				// scrolling the first visible item to 15 or beyond fetches the next page, unless a
				// load is running or the list is finished.
				if((firstVisibleItem >= (totalItemCount - visibleItemCount - 3)) && !isFinish && !isLoading) {
					loadPhotos(false);
				}
			}
			
		});

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	//Handle clicks on an image.
	private void editPhoto(int id) {
		EventBus.getDefault().postSticky(new EditPhotoDescriptionEvent(list.get(id)));
		Intent i = new Intent(getActivity(), WelcomeActivity.class);
		i.putExtra("type", 75);
		startActivityForResult(i, CODE_EDIT_PHOTO);
	}

	private void initialisePhotoVariables() {
		objType = "1";
		objId = AppSettings.getCurrentProUserId();
	}

	/**
	 * Selection applies only when viewing another pro, or the owner's photos opened from chat;
	 * otherwise it returns false and the caller treats the gesture as unhandled. Selecting an 11th
	 * photo shows a toast instead, while deselecting always works. Returning true means the
	 * gesture was handled.
	 */
	public boolean checkSelection(int i){
		if(!proID.equals(AppSettings.getCurrentProUserId()) || (proID.equals(AppSettings.getCurrentProUserId()) && fromChat)){
			Photo photo = list.get(i);
			if(!photo.isSelected && selectedList.size()>= 10) {
				Toast.makeText(getActivity(), R.string.error_only_10_images, Toast.LENGTH_SHORT).show();
			}
			else {
				photo.isSelected = !(photo.isSelected);
				
				if(photo.isSelected) selectedList.add(photo);
				else selectedList.remove(photo);
				
				toggleSelection();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Switches the action bar between two looks. In selection style it uses a dark background, a
	 * close icon, the selected count as the title, and a Next button that sends the selection. The
	 * normal style restores the title for the photo type and hides Next. Either way the grid is
	 * redrawn so the selection marks update.
	 */
	public void toggleSelection(){
		if(selectedList.size() > 0){
			selectionMode = true;

			if (getActivity() instanceof AppCompatActivity) {
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (!Utility.isEmpty(actionBar)) {
					actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.blackhole)));
					actionBar.setHomeAsUpIndicator(R.drawable.ic_close_cross);
				}
			}
			getActivity().setTitle("");
			title.setText(String.valueOf(selectedList.size()));
			title.setVisibility(View.VISIBLE);

			String nextButtonText = "";
			// proName comes from the arguments or, failing that, from the PassProfessionalEvent
			// username.
			nextButtonText = getString(R.string.send_to_pro)+proName;

			next.setText(nextButtonText);
			next.setVisibility(View.VISIBLE);
			next.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					FragmentProfessionalPhotosPermissionsDispatcher.sendPhotoWithCheck(FragmentProfessionalPhotos.this);

				}
				
			});
			
		}
		else {
			selectionMode = false;

			if (getActivity() instanceof AppCompatActivity) {
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (!Utility.isEmpty(actionBar)) {
					actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_background)));
					actionBar.setHomeAsUpIndicator(null);
				}
			}
			if("3".equals(photoType))
				getActivity().setTitle(R.string.service_review);
			else
				getActivity().setTitle(R.string.service_portfolio);
			title.setText("");
			title.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A call made while another load is running is ignored. With toClear, paging restarts: page is
	 * reset to 0, the list is emptied, and the add tile is re-added only for the owner's editable
	 * grid. page++ then makes the first request page 1, and each later call asks for the next
	 * page.
	 */
	public void loadPhotos(boolean toClear) {
		if(!isLoading) {
			isLoading = true;
			if(toClear) {
				page = 0;
				list.clear();

				if(proID.equals(AppSettings.getCurrentProUserId()) && !isAdding && !"3".equals(photoType) && !fromChat){
					Photo newPhoto = new Photo();
					newPhoto.image = "newType";
					list.add(newPhoto);
				}
				adapter.notifyDataSetChanged();
			}
			page++;
			progress.setVisibility(View.VISIBLE);

			AppSettings.getAccessToken(new GetTokenCallback() {
				@Override
				public void success(String accessToken) {
					// Types "1" and "2" query by object id proID with no pro id. Type "3" queries
					// with an empty object id and passes proID as the pro id. Any other type keeps
					// the previous objId and sends proID.
					objType = photoType;
					String pramProId = proID;
					if(photoType.equals("1") || photoType.equals("2")){
						objId = proID;
						pramProId = null;
					}else if(photoType.equals("3")){
						objId = "";
					}
					RestClient.get().searchPhotos(accessToken, objType, objId, pramProId, page).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
						@Override
						public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
							if (isAdded()) {
								if (!Utility.isEmpty(response)) {
									if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
										List<Photo> results = response.body().getData();
										if (!Utility.isEmpty(results)) {
											for(int i = 0; i < results.size(); i++) {
												Photo newPhoto = results.get(i);
												// Each result gets a 300px thumbnail URL and an
												// 800px full-size URL built from its stored image
												// path.
												String thumborThumbUrl = thumbor.buildImage(newPhoto.image).resize(300, 300).toUrl();
												String thumborNormalUrl = thumbor.buildImage(newPhoto.image).resize(800, 800).toUrl();
												newPhoto.thumborImageThumb = thumborThumbUrl;
												newPhoto.thumborImageNormal = thumborNormalUrl;
												//mark photos already tagged for this service
												if(serviceID != null) {
													if(taggedPhotos.contains(newPhoto.id)) {
														newPhoto.isSelected = true;
													}
												}
												list.add(newPhoto);
												adapter.notifyDataSetChanged();
											}
										}
										// A short page ends paging; for example, 7 results on page
										// 3 set isFinish, and the scroll listener stops asking for
										// more.
										if (results.size() < result) {
											isFinish = true;
										}
									} else {
										// An unsuccessful or empty response also ends paging, so a
										// failed page is not retried by scrolling.
										isFinish = true;
									}
								} else {
									isFinish = true;
								}
								progress.setVisibility(View.GONE);
								isLoading = false;
							}
						}

						@Override
						public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
							if (isAdded()) {
								if (!Utility.isEmpty(t)) {
									t.printStackTrace();
								}
								progress.setVisibility(View.GONE);
								isLoading = false;
								isFinish = true;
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
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(proID.equals(AppSettings.getCurrentProUserId()) && serviceID == null){
		}
		// The add item appears only on a service portfolio that is not already in tagging mode.
		if(serviceID != null && !isAdding) inflater.inflate(R.menu.menu_professional_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts WelcomeActivity in tagging mode for this service under request code 31, the same
		// launch that getPhoto uses for services.
		if(item.getItemId() == R.id.action_add){ // Handle add for service
			Intent i = new Intent(getActivity(), WelcomeActivity.class);
			i.putExtra("type", 31);
			i.putExtra("serviceID", serviceID);
			i.putExtra("isAdding", true);
			startActivityForResult(i, 31);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == CODE_PICKER_MULTIPLE) { //Add an image
				String[] all_path = data.getStringArrayExtra("all_path");
				if (!Utility.isEmpty(all_path)) {
					for (String image : all_path) {
						if(image != null) {
							Photo newPhoto = new Photo();
							newPhoto.description = "";
							// Each placeholder goes to index 1, right after the add tile at index
							// 0, so the newest pick shows first. For example, picking A then B
							// gives the order tile, B, A.
							list.add(1, newPhoto);
							adapter.notifyDataSetChanged();
							// Scaling to 800px and 150px runs off the main thread. onPostExecute
							// then runs on the main thread and starts the upload, whose progress
							// callbacks update the placeholder's percentage in the grid.
							new AsyncTask<String, String, Photo>() {

								@Override
								protected Photo doInBackground(String... params) {
									String image = params[0];
									newPhoto.tempImage = image;
									newPhoto.bitmap = AppSettings.loadScaleBitmap(image, 800);
									newPhoto.bitmapThumb = AppSettings.loadScaleBitmap(image, 150);
									newPhoto.isLoading = true;
									return newPhoto;
								}

								@Override
								protected void onPostExecute(Photo result) {
									adapter.notifyDataSetChanged();
									try {
										Bitmap bitmap = result.bitmap;
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
										byte[] bitmapdata = bos.toByteArray();
										ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

										String[] apiArray = image.split("/");
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
										return;
									}
									// The upload uses the current photoType, with objId left as
									// the last loadPhotos request set it.
									objType = photoType;
									if (!Utility.isEmpty(image)) {
										File file = new File(image);
										ProgressRequestBody imageRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
											@Override
											public void onProgressUpdate(int percentage) {
												newPhoto.progress = percentage;
												adapter.notifyDataSetChanged();
											}

											@Override
											public void onError() {

											}

											@Override
											public void onFinish() {
												newPhoto.progress = 100;
												adapter.notifyDataSetChanged();
											}
										});
										createPhoto(imageRequestBody, newPhoto);
									}
								}
							}.execute(image);

						}
					}
				}
			} else if (requestCode == CODE_EDIT_PHOTO) { //Delete a photo
				// The search starts at 1 to skip the add tile. The photo is removed from the grid
				// before the server delete is sent, so the grid updates at once.
				String id = data.getStringExtra("deletedPhotoId");
				for (int i = 1; i < list.size(); i++) {
					Photo photo = list.get(i);
					if (photo.id != null && photo.id.equals(id)) {
						list.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				deletePhoto(id);
			}
		}
	}
	/**
	 * Deletes on the server. Success shows a toast; failures are only logged, and the grid is not
	 * restored.
	 */
	private void deletePhoto(final String id) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().deletePhoto(id, accessToken).enqueue(new Callback<ResponseWrapper<Photo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Photo>> call, Response<ResponseWrapper<Photo>> response) {
                        if (isAdded() && !Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Photo>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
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
	 * On success, the server's id, image and timestamps are copied into the placeholder object
	 * already in the list, so its grid cell becomes the real photo with Thumbor URLs. An
	 * unsuccessful response or a network failure removes the placeholder instead.
	 */
	private void createPhoto(final ProgressRequestBody imageRequestBody, final Photo newPhoto) {
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				RestClient.get().createPhoto(accessToken, objType, objId, customerUserId, imageRequestBody, newPhoto.description, "").enqueue(new Callback<ResponseWrapper<Photo>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<Photo>> call, Response<ResponseWrapper<Photo>> response) {
						if (isAdded() && !Utility.isEmpty(response)) {
							if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
								Photo tempPhoto = response.body().getData();
								if (!Utility.isEmpty(tempPhoto)) {
									newPhoto.id = tempPhoto.id;
									newPhoto.image = tempPhoto.image;
									newPhoto.objId = tempPhoto.objId;
									newPhoto.obj = tempPhoto.obj;
									newPhoto.createdAt = tempPhoto.createdAt;
									newPhoto.updatedAt = tempPhoto.updatedAt;
									newPhoto.isLoading = false;
									//thumbor
									String thumborThumbUrl = thumbor.buildImage(newPhoto.image).resize(300, 300).toUrl();
									String thumborNormalUrl = thumbor.buildImage(newPhoto.image).resize(800, 800).toUrl();
									newPhoto.thumborImageThumb = thumborThumbUrl;
									newPhoto.thumborImageNormal = thumborNormalUrl;
									Toast.makeText(getActivity(), getString(R.string.upload_successful), Toast.LENGTH_SHORT).show();
									adapter.notifyDataSetChanged();
								}
							}else{
								list.remove(newPhoto);
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<Photo>> call, Throwable t) {
						if (isAdded()) {
							if (!Utility.isEmpty(t)) {
								t.printStackTrace();
							}
							list.remove(newPhoto);
							adapter.notifyDataSetChanged();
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
	 * Reports whether selection mode is active, that is, whether customCheckBack would clear a
	 * selection.
	 */
	public boolean checkBack(){
		return selectionMode;
	}

	/**
	 * Clears every selected flag and the selection list, then calls toggleSelection to restore the
	 * normal toolbar. It returns true whether or not anything was selected.
	 */
	public boolean customCheckBack(){
		if(selectionMode) {
			lastMotionPos = -1;
			for(Photo p : selectedList) p.isSelected = false;
			selectedList.clear();
			selectionMode = false;
			toggleSelection();
		}
		return true;
	}


	/**
	 * Reached through the generated dispatcher once the permissions are granted. The selection is
	 * passed on as a sticky event. Outside chat, the pro from PassProfessionalEvent supplies the
	 * extras for WelcomeActivity type 63, so that event must have arrived first. The host activity
	 * finishes in both cases.
	 */
	@NeedsPermission({Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void sendPhoto() {
		AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
			@Override
			public void done(boolean hasAccess) {
				if (hasAccess) {
					EventBus.getDefault().postSticky(new PortfolioSelectionEvent(selectedList));

					if(!fromChat){
						Intent i = new Intent(FragmentProfessionalPhotos.this.getActivity(), WelcomeActivity.class);
						i.putExtra("type", 63);
						i.putExtra("proAccId", pro.accountId);
						i.putExtra("proId", pro.getId());
						i.putExtra("brandname", pro.brandname);
						i.putExtra("name", pro.getAccount().getFirst_name());
						startActivity(i);
					}

					getActivity().finish();
				}
			}
		});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the grant results so the generated dispatcher can run getPhoto or sendPhoto
		// when they are granted.
		FragmentProfessionalPhotosPermissionsDispatcher.onRequestPermissionsResult(FragmentProfessionalPhotos.this, requestCode, grantResults);
	}

	/**
	 * With a service, opens the tagging screen. Otherwise it opens the multi-picker, limited to 10
	 * images. Both are started on the activity, so their results reach the activity's
	 * onActivityResult first, and this fragment sees CODE_PICKER_MULTIPLE only when the host
	 * passes it on.
	 */
	@NeedsPermission({Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void getPhoto(){
		if(serviceID != null){ // Portfolio for this service
			Intent i = new Intent(getActivity(),
					WelcomeActivity.class);
			i.putExtra("type", 31);
			i.putExtra("serviceID", serviceID);
			i.putExtra("isAdding", true);
			getActivity().startActivityForResult(i, 31);
		}else{ // otherwise pick images from the gallery
			Utility.sendEventTracking(this.getContext(), "Add Portfolio Photos Clicked");

			Intent i = new Intent(getActivity(), CustomGalleryActivity.class);
			i.putExtra("limit", 10);
			i.putExtra("reference", true);
			i.setAction("luminous.ACTION_MULTIPLE_PICK");
			getActivity().startActivityForResult(i, CODE_PICKER_MULTIPLE);
		}
	}

}

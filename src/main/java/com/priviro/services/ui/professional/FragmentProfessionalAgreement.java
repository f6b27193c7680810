/*
 * Shows either the terms of service or the service guidelines as HTML fetched from the server, and
 * asks the user to accept. The "type" argument picks the title and the page slug. Once an access
 * token is obtained, the page loads while the button box is hidden. Accepting the terms opens a
 * confirmation dialog whose yes button pushes a guidelines instance onto the back stack. Accepting
 * the guidelines calls processRegister, which creates the professional record and finishes the
 * activity with RESULT_OK. Declining finishes the activity.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Page;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalAgreement extends Fragment{
	/**
	 * These are the only values create expects. Any other value, say 3, gets the guidelines title
	 * but loads the terms page, and its accept button gets no listener.
	 */
	public static final int TYPE_GUIDELINES = 1;
	public static final int TYPE_TERMS = 2;
	
	private static final String GUIDELINES_URL = "https://www.beautyapp.example/service-guidelines-and-standards?min=1";
	private static final String TOS_URL = "https://www.beautyapp.example/terms-of-service?min=1";
	TextView terms; 
	Button yes, no;
	ProgressBar progress;
	LinearLayout box;
	Bundle args;
	int type;
	boolean isLoading;
	
	public static FragmentProfessionalAgreement create(int type){
		FragmentProfessionalAgreement fragment = new FragmentProfessionalAgreement();
		Bundle args = new Bundle();
		args.putInt("type", type);  
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is reset on every view creation. Returning from the guidelines screen through the
		// back stack rebuilds this view, which clears the flag left true by the dialog's yes
		// button.
		isLoading = false;
		setHasOptionsMenu(true);
		args = getArguments();
		String title;
		// A missing key falls back to TYPE_TERMS. Null arguments make getInt throw, and the catch
		// falls back to terms as well.
		try{
			type = args.getInt("type", TYPE_TERMS);
			
		}catch(Exception e){
			type = TYPE_TERMS;
		}
		if(type == TYPE_TERMS){
			title = getString(R.string.professional_signup_terms_title);
		}else{
			title = getString(R.string.professional_signup_guidelines_title);
		}
		getActivity().setTitle(title);
		View root = inflater.inflate(R.layout.frame_terms, container, false);
		box = (LinearLayout) root.findViewById(R.id.box);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		terms = (TextView) root.findViewById(R.id.textv_terms);
		yes = (Button) root.findViewById(R.id.positive);
		no = (Button) root.findViewById(R.id.negative);
		
		AppSettings.getAccessToken(new GetTokenCallback() {
			Call<ResponseWrapper<List<Page>>> call;
			@Override
			public void success(String accessToken) {
				if(type == TYPE_GUIDELINES){
					call = RestClient.get().getPage(accessToken, "service-guidelines-and-standards");
				}else{
					call = RestClient.get().getPage(accessToken, "terms-of-service");
				}
				
				// The decline button is wired only after a token arrives. If the token request
				// fails, neither button gets a listener here.
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				
				// The buttons stay hidden until the response sets the accept listener, so accept
				// cannot be tapped before it does anything.
				box.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				call.enqueue(new Callback<ResponseWrapper<List<Page>>>() {

					@Override
					public void onResponse(Call<ResponseWrapper<List<Page>>> call,
							Response<ResponseWrapper<List<Page>>> response) {
						// The request can finish after the fragment is detached. The views and
						// getActivity are touched only while it is still added.
						if(isAdded()){
							box.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							if(!Utility.isEmpty(response)){
								if(response.isSuccessful() && !Utility.isEmpty(response.body())){
									List<Page> page = response.body().getData();
									if(!Utility.isEmpty(page)){
										// Only the first returned page's body is shown.
										String html = page.get(0).body; 
										terms.setText(Html.fromHtml(html));
										if(type == TYPE_GUIDELINES){
											
											yes.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													processRegister();
												}
											});
										}else if(type == TYPE_TERMS){
											yes.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The flag blocks a second dialog while one is open.
													// No and cancel clear it and show the buttons again.
													// Yes leaves it set because this screen is replaced.
													if(!isLoading){
														isLoading = true;
														box.setVisibility(View.GONE);
														AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
														alert.setTitle(R.string.professional_signup_popup_title);
														alert.setMessage(R.string.professional_signup_popup_desc);
														alert.setPositiveButton(getString(R.string.yes_btn), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {
																// The replacement goes on the back stack, so
																// pressing back returns to the terms screen.
																getActivity().getSupportFragmentManager().beginTransaction()
																.replace(R.id.container, FragmentProfessionalAgreement.create(TYPE_GUIDELINES))
																.addToBackStack("back")
																.commit(); 
															}
														});

														alert.setNegativeButton(getString(R.string.no_btn), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {
																isLoading = false;
																box.setVisibility(View.VISIBLE);
															}
														});
														alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(DialogInterface dialog) {
																isLoading = false;
																box.setVisibility(View.VISIBLE);
															}
														});
														alert.create().show();
													}
												}
											}); 
										}
									}
								}else{
									// Error responses are reported, and the buttons remain visible
									// without an accept listener.
									Utility.displayErrors(getActivity(), response, false);
								}
							
							}
						}

					}

					@Override
					public void onFailure(Call<ResponseWrapper<List<Page>>> call, Throwable t) {
						if(isAdded()){
							if(!Utility.isEmpty(t)){
								t.printStackTrace();
							}
							// A network failure reports the error and brings the button box back.
							Utility.displayErrors(getActivity(), null, t, false);
							isLoading = false;
							box.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
						}

					}
				});

			}
			
			@Override
			public void failure(String msg) {
				Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
			}
		});
		
		return root; 
	} 
	
	/**
	 * Does nothing if the fragment has no activity, for example after it has been detached.
	 */
	public void gotoNext(){
		if(getActivity() != null){
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	public void processRegister(){
		// The request is skipped when a professional user id is already stored and the
		// "professional_registered" preference is true; the flow goes straight to gotoNext.
		if(AppSettings.getCurrentProUserId().length() > 0 && AppSettings.SPFUser.getValue("professional_registered", false)){
			isLoading = false;
			gotoNext();
			return;
		}
		
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(String accessToken) {
				// The activity's title-bar spinner marks the request and is turned off in both
				// callbacks.
				getActivity().setProgressBarIndeterminateVisibility(true);
				RestClient.get().createProfessional(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<Professional>>() {

					@Override
					public void onResponse(Call<ResponseWrapper<Professional>> call,
							Response<ResponseWrapper<Professional>> response) {
						// When detached, only the flag is cleared, because the activity and views
						// may be gone.
						if(!isAdded()){
							isLoading = false;
							return;
						}
						getActivity().setProgressBarIndeterminateVisibility(false);
						isLoading = false;
						if(!Utility.isEmpty(response)){
							if(response.isSuccessful() && !Utility.isEmpty(response.body())){
								Professional professional = response.body().getData();
								// The returned professional is saved before the activity finishes,
								// so later screens can read it.
								AppSettings.saveProfessionalUser(getActivity(), professional);
								gotoNext();
							}else{
								boolean isUnknown = true;
								ErrorObject errorObject = Utility.displayErrors(getActivity(), response, false);
								if(!Utility.isEmpty(errorObject.errorResponseWrapper)){
									Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
									if(!Utility.isEmpty(errors)){
										// An error on the user id key is treated as success
										for (String key : errors.keySet()) {
											// Keys are compared case-insensitively with the string
											// resource. A match finishes with RESULT_OK without
											// saving any professional data.
											if(getString(R.string.error_key_user_id).equalsIgnoreCase(key)){
												isUnknown = false;
												gotoNext();
												break;
											}
										} 
										// Any other error set is shown again with the flag true,
										// and the buttons are hidden.
										if(isUnknown){
											Utility.displayErrors(getActivity(), response, true);
											box.setVisibility(View.GONE);
										}
									}
								}
							}
						}else{
							// A null response is reported with no response details.
							Utility.displayErrors(getActivity(), null, true);
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
						if(!isAdded()){
							isLoading = false;
							return;
						}
						getActivity().setProgressBarIndeterminateVisibility(false);
						isLoading = false;
						// Network failures are only logged here; no message is shown to the user.
						if(!Utility.isEmpty(t)){
							t.printStackTrace();
						}
					}
				});
			}

			@Override
			public void failure(String msg) {
				// A token failure is reported with its message, and no request is sent.
				Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
			}
		});
	}

}

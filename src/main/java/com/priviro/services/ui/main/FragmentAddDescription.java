/*
 * Shows one photo with an editable description and lets the user either save the new text to the
 * server or ask for the photo's removal. onCreateView takes the photo from a sticky
 * EditPhotoDescriptionEvent and consumes it. It then loads the image and prefills the text, or
 * closes the host activity when no photo is available. The update button copies the text into the
 * shared selectedPhoto, fetches an access token, then sends editPhoto, swapping the button for a
 * progress bar while waiting. Delete makes no network call; it hands the photo id back to the
 * calling activity as its result and finishes.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.EditPhotoDescriptionEvent;
import com.priviro.services.model.Photo;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddDescription extends Fragment
{
    @BindView(R.id.description)
    EditText descriptionContent;
    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.button_update)
    Button updateBtn;
    @BindView(R.id.button_delete)
    ImageView btnDelete;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    
    /**
     * Set only in onCreateView from the sticky event, then read by both click handlers; it stays
     * null only when the activity has already been told to finish.
     */
    private Photo selectedPhoto;
    
    /**
     * The bundle is stored as arguments, but onCreateView never reads them; the photo arrives
     * through the event bus instead.
     */
    public static Fragment create(Bundle b) {
        Fragment fragment = new FragmentAddDescription();
        fragment.setArguments(b);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_description, container, false);
        ButterKnife.bind(this,root);
        // Resizing the window when the keyboard opens keeps the description field and update
        // button reachable instead of hidden behind the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        EditPhotoDescriptionEvent photo = EventBus.getDefault().getStickyEvent(EditPhotoDescriptionEvent.class);
        if(!Utility.isEmpty(photo)){
            selectedPhoto = photo.photo;
            // Removing the sticky event consumes it, so a fragment instance created later finds no
            // event and, lacking a photo, closes the activity.
            EventBus.getDefault().removeStickyEvent(photo);
        }
        if(Utility.isEmpty(selectedPhoto)){
            // The early return still hands back the inflated view, because onCreateView must
            // return one; image loading and prefilling are skipped.
            getActivity().finish();
            return root;
        }
    
        Glide.with(getContext())
                .load(selectedPhoto.image)
                .placeholder(R.drawable.logo_placeholder_card)
                .into(imageView);
        
        if(!Utility.isEmpty(selectedPhoto.description)){
            descriptionContent.setText(selectedPhoto.description);
        }
        return root;
    }
    
    
    @OnClick(R.id.button_delete)
    void onClickDelete(){
        // Deletion is wired only to the negative button, so dismissing the dialog any other way
        // leaves the photo untouched.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_delete)
                .setMessage(R.string.photo_delete_desc)
                .setNegativeButton(R.string.action_delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        deletePhoto();
                    }
                })
                .show();
    }

    
    @OnClick(R.id.button_update)
    void updateDescription(){
        progressBar.setVisibility(View.VISIBLE);
        updateBtn.setVisibility(View.GONE);
        
        final String descrption = descriptionContent.getText().toString();
        // The in-memory photo takes the new text before the request is sent, so it keeps that text
        // even if the update later fails.
        selectedPhoto.description = descrption;
        
        // The edit request is sent only from the token callback's success path, because the call
        // needs the access token.
        AppSettings.getAccessToken(new GetTokenCallback()
        {
            @Override
            public void success(String accessToken)
            {
                RestClient.get().editPhoto(selectedPhoto.id, accessToken, descrption).enqueue(new Callback<ResponseWrapper<Photo>>()
                {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Photo>> call, Response<ResponseWrapper<Photo>> response)
                    {
                        // The response can arrive after the fragment is detached, when getContext
                        // and getActivity would return null, so nothing is touched unless it is
                        // still added.
                        if(isAdded()){
                            if(!Utility.isEmpty(response)){
                                // A successful update finishes the activity without setting a
                                // result, unlike deletePhoto.
                                if(response.isSuccessful()){
                                    Toast.makeText(getContext(), "Successfully Updated!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                    updateBtn.setVisibility(View.VISIBLE);
                                    getActivity().finish();
                                }else{
                                    Toast.makeText(getContext(), "Failed to update, Please try again later!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                    updateBtn.setVisibility(View.VISIBLE);
                                }
                            }else{
                                Toast.makeText(getContext(), "Failed to update, Please try again later!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                updateBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ResponseWrapper<Photo>> call, Throwable t)
                    {
                        if(isAdded()){
                            if(!Utility.isEmpty(t)){
                                t.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);
                            updateBtn.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Failed to update, Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            @Override
            public void failure(String msg)
            {
                // The token error text is wrapped in a Throwable so it can go through the shared
                // error display.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }
    
    public void deletePhoto(){
        // The caller reads the id under the key "deletedPhotoId" from a RESULT_OK result.
        Intent i = new Intent().putExtra("deletedPhotoId", selectedPhoto.id);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }
}

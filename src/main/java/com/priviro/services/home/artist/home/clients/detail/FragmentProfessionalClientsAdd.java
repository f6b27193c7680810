/*
 * Shows a form for one client of the current professional and saves it to the server. onCreateView
 * fills the fields from a sticky UpdateClientEvent, which it consumes, or else from a client given
 * as JSON in the argument newCustomer; with neither, the form starts empty. Saving closes the
 * keyboard, shows the progress, fetches an access token and sends the five fields. It updates the
 * client when it has a server id and creates one otherwise. A successful, non-empty reply finishes
 * the activity with RESULT_OK; any failure restores the button and shows the error.
 */
package com.priviro.services.home.artist.home.clients.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.UpdateClientEvent;
import com.priviro.services.model.Client;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client form (WelcomeActivity type 37): a new client of the shop ("Create new" on the clients list, or a contact
 * picked from the phone, the extra "newCustomer"), or the client of the profile to edit (the sticky UpdateClientEvent).
 * Saving sends the names, phone, email and notes to the server and closes with RESULT_OK.
 */
public class FragmentProfessionalClientsAdd extends Fragment {

    EditText firstName, lastName, phone, email, notes;
    Button save;
    ProgressBar progress;
    /**
     * The client being edited or used to prefill the form, or null for a blank form; its id
     * chooses between update and create when saving.
     */
    Client client;

    public static FragmentProfessionalClientsAdd create(Bundle b) {
        FragmentProfessionalClientsAdd fragment = new FragmentProfessionalClientsAdd();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.frame_title_client_profile);
        View root = inflater.inflate(R.layout.frame_professional_client_add, container, false);
        firstName = (EditText) root.findViewById(R.id.first_name);
        lastName = (EditText) root.findViewById(R.id.last_name);
        phone = (EditText) root.findViewById(R.id.phone);
        email = (EditText) root.findViewById(R.id.email);
        notes = (EditText) root.findViewById(R.id.notes);
        save = (Button) root.findViewById(R.id.save);
        progress = (ProgressBar) root.findViewById(R.id.progress);

        // Removing the sticky event consumes it, so a later opening of the form does not prefill
        // this client again.
        UpdateClientEvent event = EventBus.getDefault().removeStickyEvent(UpdateClientEvent.class);
        if (event != null) {
            client = event.getClient();
        } else if (getArguments() != null && getArguments().containsKey("newCustomer")) {
            try {
                // A parse failure is only printed; client stays null and the form opens empty.
                client = Utility.getObjectMapper().readValue(getArguments().getString("newCustomer"), Client.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (client != null) {
            firstName.setText(client.firstName);
            lastName.setText(client.lastName);
            // The primary phone wins; otherwise the first listed phone is used, or an empty string
            // when the list is empty.
            phone.setText(client.primaryPhone != null ? client.primaryPhone : first(client.phones));
            email.setText(client.primaryEmail != null ? client.primaryEmail : first(client.emails));
            notes.setText(client.notes);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClient();
            }
        });
        return root;
    }

    /** The first of a contact's phones or emails. */
    private static String first(List<LinkedHashMap<String, String>> values) {
        // Each list entry is a LinkedHashMap, so the value returned is the first one put into the
        // first entry.
        return Utility.isEmpty(values) ? "" : values.get(0).values().iterator().next();
    }

    private void saveClient() {
        AppSettings.closeKeyboard(getActivity());
        setLoading(true);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("professional_id", AppSettings.getCurrentProUserId());
                params.put("first_name", firstName.getText().toString());
                params.put("last_name", lastName.getText().toString());
                params.put("primary_phone", phone.getText().toString());
                params.put("primary_email", email.getText().toString());
                params.put("notes", notes.getText().toString());
                // Only a client with a server id is updated; a blank form, or a client without an
                // id, creates a new record.
                Call<ResponseWrapper<Client>> call = client != null && client.id != null
                        ? RestClient.get().updateClient(client.id, params) : RestClient.get().createClient(params);
                call.enqueue(new Callback<ResponseWrapper<Client>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Client>> call, Response<ResponseWrapper<Client>> response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity can no longer be used, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        setLoading(false);
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            Utility.displayErrors(getActivity(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Client>> call, Throwable t) {
                        if (isAdded()) {
                            setLoading(false);
                            Utility.displayErrors(getActivity(), null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failed before any request was sent, so this undoes the loading state
                // that saveClient set.
                setLoading(false);
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }

    private void setLoading(boolean loading) {
        // The button and the progress bar swap places, so while a save is pending the button
        // cannot be tapped again.
        save.setVisibility(loading ? View.GONE : View.VISIBLE);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}

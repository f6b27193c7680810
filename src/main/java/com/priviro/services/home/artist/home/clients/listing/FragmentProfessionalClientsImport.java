/*
 * Lists the phone's contacts and turns the ones the user ticks into clients of the current
 * professional. onCreateView reads every contact through helpers on FragmentProfessionalClients
 * and keeps each one for which loadPhoneContactsPhones returns false; tapping a row flips its
 * selection. The import button starts importFrom(0), which walks the list one index at a time. It
 * creates one client per ticked contact and moves on only after the server accepts it. Reaching
 * the end finishes the activity with RESULT_OK; a failure stops the walk and brings the button
 * back.
 */
package com.priviro.services.home.artist.home.clients.listing;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.ProfessionalClientsImportAdapter;
import com.priviro.services.model.Client;
import com.priviro.services.model.PhoneContact;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Import contacts (WelcomeActivity type 39): the phone's contacts with a phone number, read as the clients list reads
 * them; the ones ticked become the shop's clients, one after the other, and the screen closes with RESULT_OK.
 */
public class FragmentProfessionalClientsImport extends Fragment {

    /**
     * Shared by the adapter and importFrom; the selection flags live on the contacts themselves.
     */
    List<PhoneContact> contacts = new ArrayList<>();
    ProfessionalClientsImportAdapter adapter;
    Button importContacts;
    ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.import_contacts);
        View root = inflater.inflate(R.layout.frame_professional_clients_import, container, false);
        importContacts = (Button) root.findViewById(R.id.import_contacts);
        progress = (ProgressBar) root.findViewById(R.id.progress);

        String[] phoneArray = getResources().getStringArray(R.array.phone_type_array);
        ContentResolver cr = getActivity().getContentResolver();
        // Rows come sorted by display name, so both the list and the import order follow it.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                FragmentProfessionalClients.PROJECTION_CONTACTS, null, null, "display_name ASC");
        while (cur.moveToNext()) {
            PhoneContact phoneContact = new PhoneContact();
            String phoneContactId = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            FragmentProfessionalClients.loadPhoneContactsName(cr, cur, phoneContactId,
                    cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME), phoneContact);
            // A contact is kept only when this helper returns false.
            if (!FragmentProfessionalClients.loadPhoneContactsPhones(cr, cur, phoneContact, phoneContactId, phoneArray)) {
                contacts.add(phoneContact);
            }
        }
        cur.close();

        adapter = new ProfessionalClientsImportAdapter(getActivity(), R.layout.list_client_select, contacts);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Flips the row's flag and redraws, so the adapter shows the new tick.
                contacts.get(pos).setIsSelected(!contacts.get(pos).isSelected());
                adapter.notifyDataSetChanged();
            }
        });
        importContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importContacts.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Hiding the button first means no second walk can start while this one runs.
                importFrom(0);
            }
        });
        return root;
    }

    /** Adds the ticked contacts from this one on as the shop's clients, then closes. */
    private void importFrom(final int index) {
        // The walk ends here, even at index 0 for an empty list or when nothing is ticked.
        // Example: with three contacts and only the second ticked, indexes 0 and 2 are skipped and
        // one request is sent.
        if (index == contacts.size()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }
        final PhoneContact phoneContact = contacts.get(index);
        // An unticked contact is skipped by direct recursion, with no request.
        if (!phoneContact.isSelected()) {
            importFrom(index + 1);
            return;
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("professional_id", AppSettings.getCurrentProUserId());
                params.put("first_name", phoneContact.firstName);
                params.put("last_name", phoneContact.lastName);
                // Only the first value of the contact's first phone entry is sent, as the primary
                // phone.
                params.put("primary_phone", phoneContact.phones.get(0).values().iterator().next());
                RestClient.get().createClient(params).enqueue(new Callback<ResponseWrapper<Client>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Client>> call, Response<ResponseWrapper<Client>> response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // Unticking a contact once it is created means that, after a later
                            // failure, pressing import again skips the contacts already added.
                            phoneContact.setIsSelected(false);
                            adapter.notifyDataSetChanged();
                            importFrom(index + 1);
                        } else {
                            // The walk stops here; the remaining contacts stay ticked.
                            failed(Utility.getErrorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Client>> call, Throwable t) {
                        if (isAdded()) {
                            failed(t.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                failed(msg);
            }
        });
    }

    private void failed(String msg) {
        // Restores the button so the user can retry; the new walk starts at index 0 but finds the
        // imported contacts unticked.
        importContacts.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
    }
}

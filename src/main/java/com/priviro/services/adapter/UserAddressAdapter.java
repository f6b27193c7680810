/*
 * Shows a user's saved addresses in a RecyclerView and handles editing and deleting them.
 * onBindViewHolder fills each row from the shared mItems list, joins the address parts into one
 * line and wires the edit icon to open WelcomeActivity for a result. deleteAddress calls the
 * server asynchronously and puts the address back at the front of mItems when the call fails. When
 * it succeeds and mItems is left empty, updateServiceLocationFlag turns off the professional's
 * service-location flag on the server and an EmptyServiceLocationEvent is posted. setProId decides
 * which kind of edit intent is sent.
 */
package com.priviro.services.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.EmptyServiceLocationEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAddressAdapter extends RecyclerView.Adapter<UserAddressAdapter.ViewHolder> {

    /**
     * Must be an Activity, because the edit click casts it to Activity to call
     * startActivityForResult.
     */
    private Context mContext;
    /**
     * Public and shared with callers. deleteAddress never removes the item itself, and its failure
     * paths re-insert it at index 0, so the caller is expected to take it out of this list before
     * calling.
     */
    public List<Address> mItems;
    /**
     * Tint for the edit icon, resolved once from R.color.grey_500 in the constructor.
     */
    int primaryGray;
    /**
     * Set through setProId. When it is not empty, edit clicks send only the address id instead of
     * every field.
     */
    String professionalId;

    /**
     * Holds the four row views, looked up once per inflated row so binding doesn't search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView address;
        TextView notes;
        ImageView edit;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textv_location_name);
            address = (TextView) itemView.findViewById(R.id.textv_location_address);
            notes = (TextView) itemView.findViewById(R.id.textv_notes);
            edit = (ImageView) itemView.findViewById(R.id.imgv_location_edit);
        }
    }

    public UserAddressAdapter(Context context, List<Address> objects) {
        mContext = context;
        mItems = objects;
        primaryGray = ContextCompat.getColor(mContext, R.color.grey_500);
    }

    @Override
    public UserAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_address, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Address address = mItems.get(position);
        // Both branches set visibility because rows are recycled: a row that hid its name for one
        // address must show it again for the next.
        if (!Utility.isEmpty(address.name)) {
            viewHolder.name.setText(address.name);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setTypeface(viewHolder.name.getTypeface(), Typeface.BOLD);
        } else {
            viewHolder.name.setVisibility(View.GONE);
        }
        if(!Utility.isEmpty(address.notes)){
            viewHolder.notes.setText(address.notes);
            viewHolder.notes.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.notes.setVisibility(View.GONE);
        }

        viewHolder.address.setVisibility(View.VISIBLE);
        // Joins the parts with ", " and skips empty ones; country and postal code share one
        // segment, separated by a space. Example: address "A", city "B", country "C", postal "P"
        // with the rest empty gives "A, B, C P"; with postal empty it gives "A, B, C".
        String fullAddressText = address.address;
        if (!Utility.isEmpty(address.address2)) {
            fullAddressText = fullAddressText + ", " + address.address2;
        }
        if (!Utility.isEmpty(address.city)) {
            fullAddressText = fullAddressText + ", " + address.city;
        }
        if (!Utility.isEmpty(address.state)) {
            fullAddressText = fullAddressText + ", " + address.state;
        }
        if (!Utility.isEmpty(address.country)
                && !Utility.isEmpty(address.postal)) {
            fullAddressText = fullAddressText +
                    ", " + address.country + " " + address.postal;
        } else if (!Utility.isEmpty(address.country)) {
            fullAddressText = fullAddressText + ", " + address.country;
        } else if (!Utility.isEmpty(address.postal)) {
            fullAddressText = fullAddressText + ", " + address.postal;
        }
        viewHolder.address.setText(fullAddressText);
        viewHolder.edit.setVisibility(View.VISIBLE);
        viewHolder.edit.setColorFilter(primaryGray);
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a professional id set, the edit screen gets only the address id plus
                // hasName and edit flags. Otherwise every field, including the coordinates, is
                // passed along. Both branches use request code 1, so the host Activity's
                // onActivityResult receives either edit.
                if (!Utility.isEmpty(professionalId)) {
                    Intent i = new Intent(mContext, WelcomeActivity.class);
                    i.putExtra("type", 25);
                    i.putExtra("address_id", address.id);
                    i.putExtra("hasName", true);
                    i.putExtra("edit", true);
                    ((Activity) mContext).startActivityForResult(i, 1);
                } else {
                    Intent i = new Intent(mContext, WelcomeActivity.class);
                    i.putExtra("type", 2);
                    i.putExtra("address_id", address.id);
                    i.putExtra("name", address.name);
                    i.putExtra("address1", address.address);
                    i.putExtra("address2", address.address2);
                    i.putExtra("city", address.city);
                    i.putExtra("state", address.state);
                    i.putExtra("country", address.country);
                    i.putExtra("postal_code", address.postal);
                    i.putExtra("latitude", address.latitude);
                    i.putExtra("longitude", address.longitude);
                    i.putExtra("edit", true);
                    ((Activity) mContext).startActivityForResult(i, 1);
                }
            }
        });
    }

    /**
     * Runs the delete request once an access token is available. The response arrives later on a
     * callback, so any rollback happens after the row has already left the list.
     */
    public void deleteAddress(final Address address) {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String accessToken) {
                retrofit2.Call<ResponseWrapper<Address>> call =
                        RestClient.get().deleteAddress(address.id, accessToken);
                call.enqueue(new Callback<ResponseWrapper<Address>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<Address>> call,
                                           Response<ResponseWrapper<Address>> response) {
                        // Utility.isEmpty(response) guards against a null response before
                        // isSuccessful is called.
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // Only a successful delete that leaves the list empty turns off
                                // the service-location flag and posts the event; a non-empty list
                                // leaves both untouched.
                                if (Utility.isEmpty(mItems)) {
                                    updateServiceLocationFlag(false);
                                    EventBus.getDefault().post(new EmptyServiceLocationEvent());
                                }
                                return;
                            }
                        }

                        // Deletion failed: put the address back into the list
                        mItems.add(0, address);
                        // Redraws every row, because re-inserting at position 0 shifts all the
                        // others.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Address>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // A network or conversion failure rolls back the same way as an
                        // unsuccessful response.
                        mItems.add(0, address);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // Without a token no request is sent; the message is wrapped in a Throwable so
                // Utility.displayErrors can show it.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(mContext, null, throwable, true);
            }
        });
    }

    /**
     * Updates the current professional, taken from AppSettings.getCurrentProUserId, with
     * service_location "1" or "0". The _method field carries the PUT verb inside the form
     * parameters.
     */
    private void updateServiceLocationFlag(final boolean flag) {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("service_location", (flag ? "1" : "0"));
                params.put("_method", "PUT");
                Call<ResponseWrapper<Professional>> call =
                        RestClient.get().updateProfessional(
                                AppSettings.getCurrentProUserId(),
                                params, null);
                call.enqueue(new Callback<ResponseWrapper<Professional>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<Professional>> call,
                                           Response<ResponseWrapper<Professional>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // The stored professional is replaced only when the body carries
                                // data. A successful body without data saves nothing and shows no
                                // error.
                                if (!Utility.isEmpty(response.body().getData())) {
                                    AppSettings.saveProfessionalUser(mContext, response.body().getData());
                                }
                            } else {
                                Utility.displayErrors(mContext, response, true);
                            }
                        } else {
                            Utility.displayErrors(mContext, null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // Network failures are reported with the last argument false, unlike the
                        // true used for error responses and token failures.
                        Utility.displayErrors(mContext, null, t, false);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(mContext, null, throwable, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever Utility.isEmpty reports the list empty, so no rows are shown.
        return (!Utility.isEmpty(mItems)) ? mItems.size() : 0;
    }

    public void setProId(String professionalId)
    {
        // Takes effect on the next edit click, because the listener reads the field at click time.
        this.professionalId= professionalId;
    }


}

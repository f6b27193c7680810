/*
 * Shows a booking's details and cancellation charges to the professional, and lets them report a
 * no-show either with the computed fee (enforce) or with the price waived (forget). The
 * appointment arrives either as a JSON string in the fragment arguments or as a sticky
 * AppointmentNoShowEvent, and each path stores it in s and calls updateLayout. updateLayout fills
 * the views and leaves in fee the amount after the cancellation policy is applied. The enforce
 * dialog then shows that amount. Both buttons confirm through a dialog and call noShowAppointment.
 * On success that call ends the hosting activity with RESULT_OK.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AppointmentNoShowEvent;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalBookingReport extends Fragment {

	/**
	 * Appointment shown and acted on; it stays null until the event or the JSON argument supplies
	 * one, and updateLayout does nothing while it is null.
	 */
	Appointment s;

	String json;

	TextView service, serviceDesc, cancelPolicy, cancelFee, cancelTotal, name, price, status, serviceLocation, cancelPrice;
	Spinner cancelMethod;
	String[] policyArray;
	ArrayList<String> payment;
	ArrayAdapter<String> adapter;

	/**
	 * Amount charged on enforcement: updateLayout first sets it to the full booking price, then
	 * reduces it by the cancellation policy; the enforce dialog shows this final value.
	 */
	float fee;
	Button enforce, forget;

	ProgressBar progress;
	/**
	 * isLoading is true while a no-show request is in flight, so that noShowAppointment ignores a
	 * repeated tap.
	 */
	boolean isSuccess, isLoading;

    public static FragmentProfessionalBookingReport create(Bundle b) {
        FragmentProfessionalBookingReport fragment = new FragmentProfessionalBookingReport();
        fragment.setArguments(b);
        return fragment;
    }

	@Override
	public void onStart() {
		super.onStart();
		// Registration happens in onStart, after onCreateView has bound the views, so a sticky
		// event delivered at registration can fill them straight away.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(sticky = true)
	public void receiveAppointmentNoShowEvent(AppointmentNoShowEvent event) {
		if (!Utility.isEmpty(event)) {
			s = event.appointment;
			updateLayout();

			// Removing the sticky event means it is handled once rather than delivered again on
			// every later onStart.
			EventBus.getDefault().removeStickyEvent(event);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isLoading = false;
		setHasOptionsMenu(true);
		policyArray = getActivity().getResources().getStringArray(R.array.service_cancellation_policy_array);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().setTitle(R.string.frame_title_appointment_report);

		View root = inflater.inflate(R.layout.frame_professional_booking_report, container, false);
		name = (TextView) root.findViewById(R.id.name);
		price = (TextView) root.findViewById(R.id.price);
		service = (TextView) root.findViewById(R.id.service_name);
		serviceDesc = (TextView) root.findViewById(R.id.service_desc);
		serviceLocation = (TextView) root.findViewById(R.id.service_location);
		cancelPolicy = (TextView) root.findViewById(R.id.cancel_policy);
		cancelPrice = (TextView) root.findViewById(R.id.cancel_service_price);
		cancelFee = (TextView) root.findViewById(R.id.cancel_cancellation_fee);
		cancelTotal = (TextView) root.findViewById(R.id.cancel_total_charges);
		cancelMethod = (Spinner) root.findViewById(R.id.cancel_payment_method);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		status = (TextView) root.findViewById(R.id.status);

        enforce = (Button) root.findViewById(R.id.enforce);
        enforce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	new AlertDialog.Builder(getActivity())
						.setTitle(R.string.enforce)
						.setMessage(getString(R.string.enforce_desc) + "\nTotal: " + String.format("$%.2f", fee))
						.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Passing false sends no price_waive, so the fee is charged.
								noShowAppointment(false);
							}
						})
						.setNegativeButton(R.string.no_btn, null)
						.show();
            }
        });

        forget = (Button) root.findViewById(R.id.forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	new AlertDialog.Builder(getActivity())
						.setTitle(R.string.forget)
						.setMessage(R.string.forget_desc)
						.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Passing true adds price_waive to the request, so the appointment
								// is recorded without the charge.
								noShowAppointment(true);
							}
						})
						.setNegativeButton(R.string.no_btn, null)
						.show();
            }
        });

        // This list backs the spinner; updateLayout adds entries to it and then notifies the
        // adapter.
        payment = new ArrayList<>();
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, payment);
		cancelMethod.setAdapter(adapter);

        // Appointment may be passed as JSON in the arguments
        if (s == null) {

            Bundle b = getArguments();
            if (b != null) {
                json = b.getString("json");

                if (!Utility.isEmpty(json)) {
                    try {
                        s = Utility.getObjectMapper().readValue(json, Appointment.class);
                        updateLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

		return root;
	}

	/**
	 * Gets an access token, then posts the no-show for s.id. While waiting, the buttons are
	 * swapped for the progress bar; after any error response or failure they come back.
	 */
	public void noShowAppointment(boolean waive) {

		if (!isLoading) {

			AppSettings.getAccessToken(new GetTokenCallback() {
				@Override
				public void success(String accessToken) {

					isLoading = true;
					enforce.setVisibility(View.GONE);
					forget.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);

					Map<String, String> params = new VaniHashMap<>();
					// payment_method is chosen only by whether the appointment carries a credit
					// card.
					if (!Utility.isEmpty(s.creditCard)) {
						params.put("payment_method", "2");
					}
					else {
						params.put("payment_method", "1");
					}

					if (waive) {
						params.put("price_waive", String.valueOf(s.priceTotal));
					}

					RestClient.get().noShowBooking(s.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
						@Override
						public void onResponse(Call<ResponseWrapper<Appointment>> call, final Response<ResponseWrapper<Appointment>> response) {

							// Callbacks can arrive after the fragment has been detached; the
							// isAdded check keeps them from touching getActivity() or the views
							// then.
							if (isAdded()) {

								isLoading = false;
								if (!Utility.isEmpty(response)) {
									if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
										enforce.setVisibility(View.GONE);
										forget.setVisibility(View.GONE);
										progress.setVisibility(View.GONE);

										// RESULT_OK tells the activity that started this screen
										// that the no-show was recorded before the screen closes.
										getActivity().setResult(Activity.RESULT_OK);
										getActivity().finish();
									} else {
										enforce.setVisibility(View.VISIBLE);
										forget.setVisibility(View.VISIBLE);
										progress.setVisibility(View.GONE);
										Utility.displayErrors(getActivity(), response, true);
									}
								}
								else {
									enforce.setVisibility(View.VISIBLE);
									forget.setVisibility(View.VISIBLE);
									progress.setVisibility(View.GONE);
									Utility.displayErrors(getActivity(), null, true);
								}
							}
						}

						@Override
						public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {

							if (isAdded()) {
								isLoading = false;
								enforce.setVisibility(View.VISIBLE);
								forget.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								if (!Utility.isEmpty(t)) {
									t.printStackTrace();
								}
								Utility.displayErrors(getActivity(), null, t, false);
							}
						}
					});
				}

				@Override
				public void failure(String msg) {

					// Token failure happens before any view was changed, so only the error message
					// is shown.
					Throwable t = new Throwable(msg);
					Utility.displayErrors(getActivity(), null, t, true);
				}
			});
		}
	}

	/**
	 * Fills every view from s and computes fee. The spinner gains a "Credit Card" entry each time
	 * this runs with a card-backed appointment.
	 */
	public void updateLayout() {
		if (!Utility.isEmpty(s)) {

            String services = "";
            boolean isFirst = true;
            // Joins service names with ",\n". For example, Cut and Color give "Cut,\nColor".
            for (Service getS : s.services) {
                if (isFirst)
                    isFirst = false;
                else
                    services += ",\n";

                services += getS.name;
            }

			service.setText(services);
			name.setText(s.guest_name);

			// Example: service 40, additional 10, with a housecall of 15, gives 65, shown as
			// "$65"; a total of 62.5 fails the whole-number test and shows as "$62.50".
			fee = s.priceService + s.priceAdditional + (s.housecall ? s.priceHousecall : 0);
			if (fee == (int) fee ) {
				price.setText(String.format("$%.0f", fee));
			}
			else {
				price.setText(String.format("$%.2f", fee));
			}

			if (!Utility.isEmpty(s.creditCard)) {
				status.setVisibility(View.VISIBLE);
				status.setText(R.string.online_booking);

				payment.add("Credit Card");
				adapter.notifyDataSetChanged();
			}
			else {
				status.setVisibility(View.GONE);
			}

			Calendar c = Calendar.getInstance();
			// startMonth goes straight to Calendar, which counts months from zero. This
			// five-argument set leaves seconds and milliseconds at the current time's values.
			c.set(s.startYear, s.startMonth, s.startDay, s.startHour, s.startMin);
			SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());

            String start = AppSettings.parseTo12(s.startHour, s.startMin);
            serviceDesc.setText(start + " " + getString(R.string.dot) + " " + dateFormat.format(c.getTime()));
			serviceLocation.setText(s.addressDisplay);

			// cancellationPolicy is used directly as an index into the policy string array, so it
			// must lie within that array's bounds.
			cancelPolicy.setText(policyArray[s.cancellationPolicy]);
			// Service price always shows the full amount, before the policy reduction applied to
			// fee below.
			cancelPrice.setText(String.format("$%.2f", s.priceService + s.priceAdditional + (s.housecall ? s.priceHousecall : 0)));

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			Calendar calService = Calendar.getInstance(Locale.getDefault());
			calService.set(Calendar.YEAR, s.startYear);
			calService.set(Calendar.MONTH, s.startMonth);
			calService.set(Calendar.DAY_OF_MONTH, s.startDay);
			calService.set(Calendar.HOUR_OF_DAY, s.startHour);
			calService.set(Calendar.MINUTE, s.startMin);

			// Milliseconds from now until the start; the value is negative once the start time has
			// passed, which always falls within the thresholds.
			long diff = calService.getTimeInMillis() - cal.getTimeInMillis();
			int diffPercent = 0;
			// Policy 0 charges 100% within 24 hours of the start and nothing before that. Policy 1
			// uses a 72-hour window the same way. Policy 2 charges 100% within 72 hours and 50%
			// earlier: 65 becomes 32.5, shown as "$32.50". Any other policy value keeps the full
			// fee but shows 0%.
			if (s.cancellationPolicy == 0) {
				if (diff <= (24f * 3600f * 1000f)) {
					diffPercent = 100;
				}
				else {
					diffPercent = 0;
					fee = 0;
				}
			}
			else if (s.cancellationPolicy == 1) {
				if (diff <= (72f * 3600f * 1000f)) {
					diffPercent = 100;
				}
				else {
					diffPercent = 0;
					fee = 0;
				}
			}
			else if (s.cancellationPolicy == 2) {
				if (diff <= (72f * 3600f * 1000f)) {
					diffPercent = 100;
				}
				else {
					diffPercent = 50;
					fee = fee * 0.5f;
				}
			}

			cancelFee.setText(diffPercent + "%");
			cancelTotal.setText(String.format("$%.2f", fee));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The save action is consumed without doing anything.
		if (item.getItemId() == R.id.action_save) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}

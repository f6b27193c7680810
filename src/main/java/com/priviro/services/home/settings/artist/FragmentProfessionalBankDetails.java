/*
 * Shows and saves a professional's bank account details in an Android fragment. Loading runs in a
 * chain: onCreateView calls loadBanks, which fills the spinner and adds a trailing "Select Bank"
 * placeholder, then calls loadInfo to preselect the stored bank and fill the holder name and
 * account number. The counter readyInt keeps the save button hidden until it reaches READY_COUNT.
 * Saving is also a chain: saveInfo gets an access token, exchanges the typed password for an OTP
 * token, then posts the bank fields with that token. The isLoading flag blocks a second save while
 * this runs.
 */
package com.priviro.services.home.settings.artist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.BankAdapter;
import com.priviro.services.model.Bank;
import com.priviro.services.model.OTP;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.Switch;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields are shared between the view-setup code and the network callbacks. Callbacks touch the
 * views only after an isAdded check, or after reaching readyInt or isLoading.
 */
public class FragmentProfessionalBankDetails extends Fragment {


    ProgressBar progress;
    EditText accountNumber;
    EditText holderName;
    EditText desc;
    Switch displayContact;
    TextView verified;
    Spinner bankSpinner;
    ArrayAdapter<Bank> spinnerAdapter;
    List<Bank> bankList;
    Button save;
    /**
     * Incremented by a successful bank list load and by any loadInfo response, including an error
     * response. Once it reaches READY_COUNT, the spinner is hidden and save is shown. The fragment
     * object can outlive its view, so the value can already be at READY_COUNT when the view is
     * created again; then no reload starts.
     */
    int readyInt;
    static final int READY_COUNT = 2; //number of tasks that have to finish before it's ready to save
    EditText password;
    ProgressBar progressBar;
    /**
     * Set to true in saveInfo just before the OTP request. It is set back to false in the
     * completion and failure branches below, and both save handlers ignore taps while it is true.
     */
    boolean isLoading;
    public FragmentProfessionalBankDetails() {
    }

    /**
     * The bundle is attached with setArguments so the framework can restore it when it recreates
     * the fragment.
     */
    public static FragmentProfessionalBankDetails create(Bundle b) {
        FragmentProfessionalBankDetails fragment = new FragmentProfessionalBankDetails();
        fragment.setArguments(b);
        return fragment;
    }
    /**
     * Filled by loadInfo with the stored bank identifier, or with "" when none is stored. It is
     * then looked up in bankList to choose the spinner position.
     */
    String bank_identifier;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.frame_title_bank);
        View root = inflater
                .inflate(R.layout.frame_professional_profile_edit_bank, container, false);

        getArguments();

        // Both strings are resolved once and captured by the click listener below, which can only
        // read final locals.
        final String selectBank = getString(R.string.select_bank);
        final String errorSelectBank = getString(R.string.error_select_bank);

        progress = (ProgressBar) root.findViewById(R.id.progress);
        verified = (TextView) root.findViewById(R.id.verified);
        holderName = (EditText) root.findViewById(R.id.holderName);
        bankSpinner = (Spinner) root.findViewById(R.id.bankId);
        accountNumber = (EditText) root.findViewById(R.id.accountNumber);
        password = (EditText) root.findViewById(R.id.password);

        save = (Button) root.findViewById(R.id.next);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running save are ignored, so the OTP and save requests cannot be
                // sent twice at once.
                if (!isLoading) {
                    String pwd = password.getText().toString();
                    Bank bank = (Bank) bankSpinner.getSelectedItem();
                    // A missing selection or a nameless bank cannot be validated, so only a
                    // generic error is shown.
                    if (bank != null && !Utility.isEmpty(bank.bankName)) {

                        // The placeholder entry is detected by comparing its name with the
                        // select_bank string, ignoring case. If the password is empty and the
                        // placeholder is selected, both errors appear together.
                        if (Utility.isEmpty(pwd) ||
                                selectBank.equalsIgnoreCase(bank.bankName)) {

                            boolean bankNotSelected = selectBank.equalsIgnoreCase(bank.bankName);

                            if (bankNotSelected) {
                                // Assumes the selected row of the spinner layout is a TextView;
                                // any other view type would make this cast throw.
                                TextView errorText = (TextView) bankSpinner.getSelectedView();
                                errorText.setError(errorSelectBank);
                                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                                errorText.setHint(errorSelectBank);
                            }
                            if (Utility.isEmpty(pwd)) {
                                Toast.makeText(getActivity(), R.string.bank_details_password_empty_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // The password comes straight from the on-screen field, so this path
                            // does not use the confirmation dialog.
                            saveInfo(pwd);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        // Starts only loadBanks, because loadBanks calls loadInfo itself once the bank list
        // exists.
        if (readyInt < READY_COUNT) {
            progress.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            loadBanks();
        }


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds an alert dialog with a password field. Confirm repeats the save checks, but with
     * literal text instead of resources. An empty password shows a toast and opens a new dialog.
     */
    public void displayPasswordConfirmation() {

        // The dialog padding resource is applied to the container's left and right edges, so the
        // field is inset from the dialog edges.
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_alertdialog);

        //define the container for this alertdialog
        FrameLayout ll = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(layoutParams);

        ll.setPadding(padding, 0, padding, 0);

        //text field where you type the password
        final EditText passwordBox = new EditText(getActivity());

        passwordBox.setHint(R.string.password);
        passwordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//don't show this password
        passwordBox.setTypeface(Typeface.DEFAULT); //keep the default font for the password field
        ll.addView(passwordBox);

        new AlertDialog.Builder(getActivity())
                .setView(ll)
                .setTitle(R.string.bank_details_password)
                .setMessage(R.string.bank_details_password_desc)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same isLoading guard as the save button, so confirming during a
                        // running save does nothing.
                        if (!isLoading) {
                            String pwd = passwordBox.getText().toString();
                            Bank bank = (Bank) bankSpinner.getSelectedItem();
                            if (bank != null && !bank.bankName.equalsIgnoreCase("")) {

                                // The literal "Select Bank" matches the placeholder name that
                                // loadBanks assigns exactly.
                                if (pwd.equalsIgnoreCase("") ||
                                        bank.bankName.equalsIgnoreCase("Select Bank")) {

                                    boolean bankNotSelected = bank.bankName.equalsIgnoreCase("Select Bank");

                                    if (bankNotSelected) {
                                        TextView errorText = (TextView) bankSpinner.getSelectedView();
                                        errorText.setError("Please select a bank");
                                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                                        errorText.setHint("Please select a bank");
                                    }
                                    if (pwd.equalsIgnoreCase("")) {
                                        Toast.makeText(getActivity(), R.string.bank_details_password_empty_error, Toast.LENGTH_SHORT).show();
                                        // The current dialog is already closing after the button
                                        // press, so a fresh dialog is opened to ask again.
                                        displayPasswordConfirmation();
                                    }

                                } else {
                                    saveInfo(pwd);
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * The password is sent only to get the OTP token. The second request carries the OTP token,
     * not the password, and the token lookup must succeed before either request is made.
     */
    public void saveInfo(final String pwd) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The keyboard is closed and save is swapped for the progress bar before the
                // request, so the user sees the busy state right away.
                AppSettings.closeKeyboard(getActivity());
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                // getActivity returns null once the fragment is detached, so the request and the
                // later UI updates only run while the fragment is added.
                if (isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().getOTPToken(AppSettings.getCurrentUserId(), accessToken, pwd)
                            .enqueue(new Callback<ResponseWrapper<OTP>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<OTP>> call, Response<ResponseWrapper<OTP>> response) {
                                    if (isAdded()) {
                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                                // The OTP token is read only after the response was
                                                // checked as successful with a non-empty body.
                                                String otpToken = response.body().getData().otpToken;

                                                //request parameters
                                                Map<String, String> params = new VaniHashMap<>();
                                                // Holder name and account number are trimmed.
                                                // bank_id is read from the spinner when the OTP
                                                // response arrives, not when save was tapped, so a
                                                // change of selection in between is what gets saved.
                                                params.put("bank_account_holder_name", holderName.getText().toString().trim());
                                                params.put("bank_account_no", accountNumber.getText().toString().trim());
                                                params.put("access_token", accessToken);
                                                params.put("bank_id", ((Bank) bankSpinner.getSelectedItem()).bankId);
                                                params.put("otp_token", otpToken);

                                                RestClient.get()
                                                        .saveProfessionalBank(AppSettings.getCurrentProUserId(), params)
                                                        .enqueue(new Callback<ResponseWrapper<Bank>>() {
                                                            @Override
                                                            public void onResponse(Call<ResponseWrapper<Bank>> call,
                                                                                   Response<ResponseWrapper<Bank>> response) {
                                                                // The flag is cleared before the isAdded check, so
                                                                // saving is unblocked even if the fragment is no
                                                                // longer attached.
                                                                isLoading = false;
                                                                if (!isAdded()) {
                                                                    return;
                                                                }
                                                                getActivity().setProgressBarIndeterminateVisibility(false);
                                                                progressBar.setVisibility(View.GONE);
                                                                save.setVisibility(View.VISIBLE);
                                                                if (!Utility.isEmpty(response)) {
                                                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                                        // On success only the server's message is shown as a
                                                                        // toast. The fields keep what the user typed.
                                                                        String message = response.body().message;
                                                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                                                                                .show();
                                                                    } else {
                                                                        // A non-successful HTTP response or an empty body is
                                                                        // passed to displayErrors to report.
                                                                        Utility.displayErrors(getActivity(), response, true);
                                                                    }
                                                                } else {
                                                                    Utility.displayErrors(getActivity(), null, true);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<ResponseWrapper<Bank>> call, Throwable t) {
                                                                isLoading = false;
                                                                if (!isAdded()) {
                                                                    return;
                                                                }
                                                                getActivity().setProgressBarIndeterminateVisibility(false);
                                                                progressBar.setVisibility(View.GONE);
                                                                save.setVisibility(View.VISIBLE);
                                                                Utility.displayErrors(getActivity(), null, t, false);
                                                                if (!Utility.isEmpty(t)) {
                                                                    t.printStackTrace();
                                                                }
                                                            }
                                                        });

                                            } else {
                                                // The OTP request returned an error or an empty
                                                // body, so the saving state is undone and the save
                                                // button is shown again.
                                                isLoading = false;
                                                getActivity().setProgressBarIndeterminateVisibility(false);
                                                progressBar.setVisibility(View.GONE);
                                                save.setVisibility(View.VISIBLE);
                                                Utility.displayErrors(getActivity(), response, true);
                                            }
                                        } else {
                                            isLoading = false;
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                            progressBar.setVisibility(View.GONE);
                                            save.setVisibility(View.VISIBLE);
                                            Utility.displayErrors(getActivity(), null, true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<OTP>> call, Throwable t) {
                                    // Unlike the save callback, this branch clears isLoading only
                                    // while the fragment is still added.
                                    if (isAdded()) {
                                        isLoading = false;
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        progressBar.setVisibility(View.GONE);
                                        save.setVisibility(View.VISIBLE);
                                        Utility.displayErrors(getActivity(), null, t, false);
                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void failure(String msg) {
                // The token lookup failed before any loading state was set, so only the message
                // needs reporting, wrapped as a Throwable for displayErrors.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);

            }
        });

    }

    /**
     * Must run after loadBanks has set bankList, because the response handler searches that list
     * through getIndexOfBank.
     */
    public void loadInfo() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken)
                        .enqueue(new Callback<ResponseWrapper<Professional>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Professional>> call,
                                                   Response<ResponseWrapper<Professional>> response) {
                                // Counted on every response, including error ones, so save becomes
                                // visible even when the profile could not be read.
                                readyInt++;
                                if (readyInt >= READY_COUNT) {
                                    progress.setVisibility(View.GONE);
                                    save.setVisibility(View.VISIBLE);
                                }
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                        Professional professional = response.body().getData();

                                        // With no stored identifier, the lookup key is "". That
                                        // matches the placeholder, whose identifier is "", unless
                                        // an earlier bank in the list also has an empty
                                        // identifier.
                                        bank_identifier = Utility.isEmpty(professional.getBankIdentifier()) ? "" : professional.getBankIdentifier();
                                        int index = getIndexOfBank(bank_identifier);
                                        bankSpinner.setSelection(index);

                                        holderName.setText(Utility.isEmpty(professional.getBankAccountHolderName()) ? "" : professional.getBankAccountHolderName());
                                        accountNumber.setText(Utility.isEmpty(professional.getBankAccountNo()) ? "" : professional.getBankAccountNo()); //set accountNumber

                                    } else {
                                        Utility.displayErrors(FragmentProfessionalBankDetails.this.getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(FragmentProfessionalBankDetails.this.getActivity(), null, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                // A failed request hides the spinner but does not increment
                                // readyInt, so save stays hidden.
                                progress.setVisibility(View.GONE);
                                Utility.displayErrors(FragmentProfessionalBankDetails.this.getActivity(), null, t, false);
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
     * @param bank_identifier the identifier of the bank to look for
     * @return the index where it is inside the bankList, or the adapter count if it isn't found
     */
    private int getIndexOfBank(String bank_identifier) {
        // Linear search from index 0, so the first bank with an equal identifier wins. When
        // nothing matches, it returns the same fallback position that loadBanks selects at first:
        // spinnerAdapter.getCount(), or 0 if no adapter exists yet. For example, with three banks
        // plus the placeholder and an unknown identifier "X", the loop ends and the adapter count
        // is returned.
        int i;
        for (i = 0; i < bankList.size(); i++) {
            if (bankList.get(i).bankIdentifier.equals(bank_identifier)) {
                return i;
            }
        }
        i = spinnerAdapter == null ? 0 : spinnerAdapter.getCount();
        return i;
    }


    //load banks
    public void loadBanks() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {


                // The bank list is fetched for the stored user country code, falling back to "SG"
                // when none is saved.
                RestClient.get().getBanks(accessToken, AppSettings.SPFUser.getValue("country_code", "SG")).enqueue(new Callback<ResponseWrapper<List<Bank>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Bank>>> call, Response<ResponseWrapper<List<Bank>>> response) {

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // The server list replaces bankList. The placeholder is then
                                // appended as its last entry, which getIndexOfBank also searches.
                                bankList = response.body().getData();

                                // Only a successful bank load counts toward readyInt. Error
                                // responses leave save hidden.
                                readyInt++;
                                if (readyInt >= READY_COUNT) {
                                    progress.setVisibility(View.GONE);
                                    save.setVisibility(View.VISIBLE);
                                }

                                spinnerAdapter = new BankAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_bank_item, bankList);

                                Bank b = new Bank();
                                b.bankName = "Select Bank";
                                b.bankId = "";
                                b.bankIdentifier = "";
                                bankList.add(b);

                                bankSpinner.setAdapter(spinnerAdapter);
                                // Selects position spinnerAdapter.getCount(), the same value
                                // getIndexOfBank returns when no bank matches.
                                bankSpinner.setSelection(spinnerAdapter.getCount());
                                spinnerAdapter.setNotifyOnChange(true);


                                // Loading the profile only at this point ensures bankList and
                                // spinnerAdapter exist before the stored bank is looked up.
                                loadInfo();

                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Bank>>> call, Throwable t) {
                        // On failure, loadInfo is never called and readyInt stays below
                        // READY_COUNT, so the save button remains hidden.
                        progress.setVisibility(View.GONE);
                        Utility.displayErrors(getActivity(), null, t, true);
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // action_delete is reported as handled without doing anything here. Every other item goes
        // to the superclass.
        if (itemId == R.id.action_delete) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the services picked on an earlier screen with their prices, shows their total as the
 * regular price, and takes a discount amount before opening the next step. The first time
 * onCreateView runs, it reads the selection from a sticky EventBus event, keeps it in fields and
 * removes the event. The next button posts the event again as sticky and launches WelcomeActivity
 * with the amount. A successful result closes the host activity with RESULT_OK.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.R;
import com.priviro.services.event.ServiceSelectionSelectedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Service;
import com.priviro.services.util.DecimalDigitsInputFilter;
import com.priviro.services.util.Utility;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FragmentProfessionalDealsCreatePrice extends Fragment {

    View root;

    @BindView(R.id.next)
    Button next;

    @BindView(R.id.regular_price)
    TextView regularPrice;


    @BindView(R.id.services)
    TextView services;

    @BindView(R.id.currency)
    TextView currency;


    @BindView(R.id.amount)
    EditText amount;

    /**
     * Kept so the removed sticky event can be posted again when moving on.
     */
    ServiceSelectionSelectedEvent event;
    /**
     * Once set, it survives view recreation, so the sticky event is only looked up while this is
     * still null.
     */
    List<MasterCategory> list;

    public static FragmentProfessionalDealsCreatePrice create(Bundle b){
        FragmentProfessionalDealsCreatePrice fragment = new FragmentProfessionalDealsCreatePrice();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.frame_professional_deals_create_price, container, false);
        ButterKnife.bind(this, root);
        amount.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(8,2)});

        getActivity().setTitle(R.string.deal_pro_create_discount_top);

        String currencySymbol="$";
        String getServices = "";
        // Formats with two decimals and thousands grouping, e.g. 1234.5 becomes 1,234.50 in a
        // locale that groups with commas.
        DecimalFormat df=new DecimalFormat("0.00");
        df.setGroupingSize(3);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(true);
        double servicePrice=0.00d;

        if(list == null) {
            event = EventBus.getDefault().getStickyEvent(ServiceSelectionSelectedEvent.class);
            if (!Utility.isEmpty(event)) {
                list = event.getServices();
                // After removal, a later instance will not find the event; clickServiceDiscount
                // posts it again.
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
        if (!Utility.isEmpty(list)) {
            for (MasterCategory cat : list) {
                // Every entry must be a Service, or the cast throws ClassCastException.
                Service s = (Service)cat;
                // The newline goes only between entries, so the text has no leading or trailing
                // break.
                if (getServices.length() > 0) {
                    getServices+="\n";
                }
                getServices+=s.title+" "+getActivity().getString(R.string.em_dash)+" "+currencySymbol+df.format(s.price);
                // Raw prices are summed here and formatted once below as the regular price.
                servicePrice+=s.price;
            }
        }

        services.setText(getServices);
        currency.setText(currencySymbol);
        regularPrice.setText(getString(R.string.deal_pro_create_discount_alt,currencySymbol, ""+df.format(servicePrice)));
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @OnClick(R.id.next)
    void clickServiceDiscount(){
        // Empty input does nothing; otherwise the typed text is parsed as a double for the
        // discount extra.
        if(amount.getText().length() > 0) {
            if (event != null) EventBus.getDefault().postSticky(event);
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 93);
            i.putExtra("discount", Double.parseDouble(amount.getText().toString()));
            startActivityForResult(i, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including cancel, goes to the default handling and leaves this screen
        // open.
        if(resultCode == Activity.RESULT_OK){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

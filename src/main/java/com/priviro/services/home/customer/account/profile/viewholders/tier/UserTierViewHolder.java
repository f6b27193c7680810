/*
 * Fills a loyalty-tier card from an account item, turns the anniversary date into a "day month
 * year" line using a localized month name, picks a tier title, shows spent and goal amounts, works
 * out two progress percentages and builds an earning line. Values worked out in onBind are kept in
 * fields (account, the two progress values, zeroTier) and read again by onItemClick, which passes
 * them with the shown texts to WelcomeActivity, so a click relies on onBind having run for the
 * current item. A tier code that matches none of the three constants puts placeholder texts over
 * what was set earlier and hides the info line.
 */
package com.priviro.services.home.customer.account.profile.viewholders.tier;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.util.Utility;

import org.apache.commons.lang3.text.WordUtils;

public class UserTierViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

    /**
     * Tier codes checked against account.tier; any other value, including 0, takes the fallback
     * branch in onBind.
     */
    public static final int TIER_EXPLORER = 1;
    public static final int TIER_ROCKSTAR = 2;
    public static final int TIER_UNICORN = 3;

    /**
     * Percentages set in onBind and passed on in onItemClick; they keep their previous value when
     * goalAmount is not positive.
     */
    private int primaryProgressValue = 0;
    private int secondaryProgressValue = 0;
    private Account account;
    /**
     * Set when the tier matches no known code; it drives the placeholder texts in onBind and is
     * passed on as an extra.
     */
    boolean zeroTier;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.info_text)
    TextView info;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.total_amount)
    TextView goalAmount;
    @BindView(R.id.amount_spent)
    TextView amountSpent;
    @BindView(R.id.time_elapsed)
    TextView anniversaryDate;

    /**
     * Inflates user_tier_layout through the base class, then binds the annotated views onto
     * itemView.
     */
    public UserTierViewHolder(ViewGroup parent) {
        super(parent, R.layout.user_tier_layout);
        ButterKnife.bind(this,itemView);
    }

    @Override
    public void onBind(DiscoveryItemAccount item) {
        account = item.account;
        if (!Utility.isEmpty(account)) {
            if (!Utility.isEmpty(account.anniversaryDate)) {
                String anniversary = account.anniversaryDate;
                // Splitting on whitespace keeps only the leading date token, so a yyyy-MM-dd
                // prefix is expected before any time part.
                String[] anniversaryArray = anniversary.split("\\s+");
                anniversary = anniversaryArray[0]; //getting the date first [2016-11-01]

                // Characters 5 and 6 are the month digits; for "2016-11-01" this gives "11".
                String month = anniversary.substring(5, 7); //getting month
                if (month.charAt(0) == '0') {
                    month = month.substring(1);
                }
                int monthOfYear = Integer.parseInt(month);
                CharSequence[] months = context.getResources().getTextArray(R.array.month_unit_array);
                // The months array starts at zero, so month 11 reads index 10; a month outside the
                // array's range would throw here.
                month = (String) months[monthOfYear - 1];
                // substring(8) takes the rest of the token, so "2016-11-01" gives "01", which
                // becomes "1" once the leading zero is removed.
                String day = anniversary.substring(8); //getting day

                //remove preceeding 0 if present in day
                if (day.charAt(0) == '0') {
                    day = day.substring(1);
                }

                String year = anniversary.substring(0, 4); //getting year

                //capitalizing the first letter of month
                month = WordUtils.capitalizeFully(month);

                // For "2016-11-01" this gives "1", the capitalized month entry and "2016" joined
                // by spaces, shown after the spent_since text.
                String formatted = day + " " + month + " " + year;
                anniversaryDate.setText(context.getString(R.string.spent_since)+ " " + formatted);
            }

            // Each tier code picks its title string; an unmatched code shows book_now and marks
            // the account as zero tier.
            if (account.tier == TIER_EXPLORER) {
                title.setText(context.getString(R.string.explorer));
            }
            else if (account.tier == TIER_ROCKSTAR) {
                title.setText(context.getString(R.string.rockstar));
            }
            else if (account.tier == TIER_UNICORN) {
                title.setText(context.getString(R.string.unicorn));
            }else{
                title.setText(context.getString(R.string.book_now));
                zeroTier =true;
            }

            // Display strings are applied only when not empty, so otherwise the view keeps the
            // text it already had.
            if (!Utility.isEmpty(account.goalAmountDisplay)) {
                goalAmount.setText(account.goalAmountDisplay);
            }
            if (!Utility.isEmpty(account.amountSpentDisplay)) {
                amountSpent.setText(account.amountSpentDisplay);
            }

            // Checking goalAmount > 0 avoids a division by zero; integer math truncates, e.g.
            // payoutSpend 120 plus extraSpend 30 over a goal of 500 gives 150*100/500 = 30, and
            // the secondary value uses checkoutSpend in place of payoutSpend.
            if (account.goalAmount > 0) {
                primaryProgressValue = (account.payoutSpend + account.extraSpend)*100/account.goalAmount;
                progressBar.setProgress(primaryProgressValue);

                secondaryProgressValue = (account.checkoutSpend + account.extraSpend)*100/account.goalAmount;
                progressBar.setSecondaryProgress(secondaryProgressValue);
            }

            //info text
            if (account.gemsMultiplier == 1) {
                // A multiplier of 1 uses the singular gem text, a larger one the lowercased
                // plural; zero or less leaves info as it was.
                info.setText(context.getString(R.string.earn_cashback)+ " " + String.valueOf(account.gemsMultiplier)+ " " + context.getString(R.string.single_gem) + " " + context.getString(R.string.every_dollar_spent));
            }
            else if (account.gemsMultiplier > 1) {
                info.setText(context.getString(R.string.earn_cashback)+ " " + String.valueOf(account.gemsMultiplier)+ " " + context.getString(R.string.gems).toLowerCase() + " " + context.getString(R.string.every_dollar_spent));
            }

            // Runs last so its fixed amounts and date text overwrite the values set above.
            if(zeroTier){
                amountSpent.setText(context.getString(R.string.dollar_0));
                goalAmount.setText(context.getString(R.string.dollar_500));

                anniversaryDate.setText(context.getString(R.string.spent_since_dec));
                info.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onItemClick(DiscoveryItemAccount item) {
        // Uses the account stored by onBind, not the item argument; nothing starts when none was
        // bound.
        if (!Utility.isEmpty(account)) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("type", 84);
            intent.putExtra("title",context.getString(R.string.frame_vip_info));
            intent.putExtra("tier", account.tier);
            // Texts are read back from the views, so the extras carry exactly what is shown,
            // placeholders included.
            intent.putExtra("tier_title", title.getText().toString());
            intent.putExtra("date", anniversaryDate.getText().toString());
            intent.putExtra("amount_spent", amountSpent.getText().toString());
            intent.putExtra("goal_amount", goalAmount.getText().toString());
            intent.putExtra("primary_progress", primaryProgressValue);
            intent.putExtra("secondary_progress", secondaryProgressValue);
            intent.putExtra("zero_tier", zeroTier);
            context.startActivity(intent);
        }
    }

    /**
     * Long clicks do nothing.
     */
    @Override
    public void onItemLongClick(DiscoveryItemAccount item) {

    }

}

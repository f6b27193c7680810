/*
 * An ArrayAdapter that renders each CreditCard's info text as HTML in a reusable row. The card
 * whose id equals chosenPayment gets a dark background with white text, and every other card gets
 * a grey background with grey text. setChosenPayment only stores the new id, so the highlight
 * moves when the list next redraws its rows.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.CreditCard;
import com.priviro.services.util.Utility;

import java.util.List;

public class CreditCardHorizontalListAdapter extends ArrayAdapter<CreditCard>{

    Context mContext;
    List<CreditCard> mItems;
    String chosenPayment;

    public CreditCardHorizontalListAdapter(Context context, int resource, List<CreditCard> objects, String initialPayment) {
        super(context, resource, objects);
        mItems = objects;
        mContext = context;
        // A null or empty initial value becomes "", so the chosenPayment.equals call in getView
        // has a non-null receiver on the first render.
        chosenPayment = Utility.isEmpty(initialPayment) ? "" : initialPayment;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder viewHolder;
        CreditCard item = mItems.get(position);
        // A row is inflated only when no view is recycled. Its TextView is cached in the view's
        // tag so later calls skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_choose_block, parent, false);
            viewHolder.info = (TextView) view.findViewById(R.id.info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.info.setText(Html.fromHtml(item.info));

        // Comparing from chosenPayment's side means a card with a null id is simply drawn as not
        // chosen.
        if (chosenPayment.equals(item.id)) {
            viewHolder.info.setBackgroundColor(mContext.getResources().getColor(R.color.special_black));
            viewHolder.info.setTextColor(Color.WHITE);
        } else {
            viewHolder.info.setBackgroundResource(R.color.light_grey);
            viewHolder.info.setTextColor(mContext.getResources().getColor(R.color.grey_thirtynine_percent_opacity));
        }

        return view;
    }

    class ViewHolder{
        TextView info;
        View all;
    }

    /* Set the id of the payment card chosen by the user */
    public void setChosenPayment(String chosenPayment) {
        // No rows are redrawn here. The caller has to trigger a redraw, such as
        // notifyDataSetChanged, for the highlight to move.
        this.chosenPayment = chosenPayment;
    }
}

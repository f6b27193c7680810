/*
 * Binds a DiscoveryItem to a full-width checkbox row. The label shows the item's text, the box
 * mirrors item.isChecked, and the label is bold while the box is checked. A toggle, whether from a
 * tap on the box or a row click routed to onItemClick, writes the new state into the item and then
 * calls the item's checkboxHandler if there is one.
 */
package com.priviro.services.home.customer.recentlybooked.filter;

import android.graphics.Typeface;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

public class CheckboxViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.checkbox) public CheckBox box;
    @BindView(R.id.text) public FontText text;

    public CheckboxViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_checkbox);
        ButterKnife.bind(this, view);
        // Copying the params and setting full span makes the row cover every column of a
        // StaggeredGridLayoutManager instead of a single cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(final DiscoveryItem item) {

        text.setText(item.text);
        // This holder is recycled, so the listener for the item bound before must be removed
        // first. Otherwise setChecked would fire that listener and change the state of the earlier
        // item.
        box.setOnCheckedChangeListener(null);
        box.setChecked(item.isChecked);
        prepareState(box);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isChecked = isChecked;
                if (!Utility.isEmpty(item.checkboxHandler)) {
                    item.checkboxHandler.onCheck(item, isChecked);
                }
                prepareState(box);
            }
        });
    }

    private void prepareState(CheckBox box) {
        if (box.isChecked()) {
            text.setTypeface(null, Typeface.BOLD);
        } else {
            text.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        // Toggling the box fires the change listener set in onBind, so a row click updates the
        // item and its handler exactly as a direct tap does.
        box.setChecked(!box.isChecked());
    }
}

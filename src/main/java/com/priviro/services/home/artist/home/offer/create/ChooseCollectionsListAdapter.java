/*
 * RecyclerView adapter that shows collections as image rows with a checkbox, ticking each row
 * whose id matches an entry in the selected list. Each row is inflated through a data binding that
 * receives the model, and ButterKnife also binds its image and checkbox. Glide loads the image
 * into that view. setData swaps both lists and redraws every row.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.Interfaces.CheckboxHandler;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemChooseCollectionsBinding;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChooseCollectionsListAdapter extends RecyclerView.Adapter<ChooseCollectionsListAdapter.ViewHolder> {
    public CheckboxHandler checkboxHandler;
    private Context context;
    private List<CollectionModel> list;
    private ArrayList<CollectionModel> selected;

    public ChooseCollectionsListAdapter(Context context, List<CollectionModel> objects, ArrayList<CollectionModel> selected) {
        this.list = objects;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemChooseCollectionsBinding binding = ItemChooseCollectionsBinding.inflate(inflater);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CollectionModel collection = list.get(position);
        holder.bind(collection);
        // Holders are recycled, so the box is cleared first. A linear scan by id then ticks it,
        // which costs one pass over selected per bound row.
        holder.collectionCheck.setChecked(false);
        for(CollectionModel coll: selected){
            if(coll.id.equals(collection.id)) {
                holder.collectionCheck.setChecked(true);
                break;
            }
        }
        Glide.with(context)
                .load(collection.image)
                .crossFade()
                .placeholder(R.drawable.logo_placeholder_card)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type field becomes the view type, but onCreateViewHolder ignores it, so
        // every type gets the same layout.
        return list.get(position).type;
    }

    /**
     * Both lists are kept by reference rather than copied, so later changes to them show on the
     * next redraw.
     */
    public void setData(List<CollectionModel> list, ArrayList<CollectionModel> selected){
        this.list = list;
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Holds the data binding for the model fields and the ButterKnife views for the checkbox and
     * image.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_collection)
        ImageView image;
        @BindView(R.id.cb_collection)
        CheckBox collectionCheck;
        private final ItemChooseCollectionsBinding binding;

        public ViewHolder(ItemChooseCollectionsBinding binding) {
            super(binding.getRoot());
            ButterKnife.bind(this, itemView);
            this.binding = binding;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utility.isEmpty(collectionCheck)) {
                        collectionCheck.setChecked(!collectionCheck.isChecked());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void bind(CollectionModel collection){
            binding.setCollection(collection);
            // Executing pending bindings applies the model at once instead of on the next frame,
            // so a recycled row does not briefly show old data.
            binding.executePendingBindings();
        }
    }


}

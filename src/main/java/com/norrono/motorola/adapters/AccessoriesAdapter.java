/*
 * Binds a list of accessories to RecyclerView rows, each showing an image, the accessory's name
 * and its reference, and opening AccessoryDetailActivity when tapped. The RecyclerView calls
 * onCreateViewHolder to inflate item_accessory and cache its child views in a ViewHolder, then
 * onBindViewHolder to fill a row for each position. getItemCount sets how many positions exist.
 * The list given to the constructor is stored by reference and read on every bind.
 */
package com.norrono.motorola.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.activities.AccessoryDetailActivity;
import com.norrono.motorola.model.Accessory;
import com.norrono.motorola.model.Connection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccessoriesAdapter extends RecyclerView.Adapter<AccessoriesAdapter.ViewHolder> {
    private ArrayList<Accessory> accessories;
    private Context context;

    public AccessoriesAdapter(ArrayList<Accessory> accessories, Context context) {
        this.accessories = accessories;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the XML layout params apply, but attachToRoot is false because
        // the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_accessory, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The accessory is final so the click listener below can capture it. Each bind installs a
        // fresh listener, so a recycled row never opens the accessory it showed before.
        final Accessory accessory = accessories.get(i);
        // The URL is the two strings joined with no separator added. The placeholder drawable
        // shows until Picasso delivers the image.
        Picasso.with(context).load(Connection.IMAGES_URL + accessory.getImageUrl())
                .placeholder(context.getResources().getDrawable(R.drawable.ic_placeholder))
                .into(viewHolder.ivAccessory);
        viewHolder.tvAccessory.setText(accessory.getName());
        viewHolder.tvAccessoryDesc.setText(accessory.getRef());
        Log.d("Ref", accessory.getRef());

        //item click
        View v = viewHolder.getView();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AccessoryDetailActivity.class);
                // The detail screen receives only the name and type id, not the accessory's id.
                intent.putExtra("accessory_name", accessory.getName());
                intent.putExtra("accessory_type_id", accessory.getTypeId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return accessories == null ? 0 : accessories.size();
    }

    /**
     * Holds the looked-up child views so findViewById runs once per inflated row rather than on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAccessory;
        public TextView tvAccessoryDesc;
        public ImageView ivAccessory;
        private View view;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvAccessory = (TextView) itemView.findViewById(R.id.tv_accessory_name);
            tvAccessoryDesc = (TextView) itemView.findViewById(R.id.tv_accessory_desc);
            ivAccessory = (ImageView) itemView.findViewById(R.id.iv_accessory);

            view = itemView;
        }

        public View getView() {
            return view;
        }
    }
}

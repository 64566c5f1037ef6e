/*
 * Shows family entries as list cells sorted by Family's natural order, each with an image and
 * name. A tap routes on getKind. Kind 0 opens ProductsActivity, 1 opens AccessoriesActivity, and 2
 * opens AccessoryDetailActivity, passing the entry's id and name under extra keys named for the
 * target screen. Kind 2 also passes the type id. The ViewHolder caches the name and image views,
 * and each bind reads the entry at that position and installs a new click listener.
 */
package com.norrono.motorola.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.activities.AccessoriesActivity;
import com.norrono.motorola.activities.AccessoryDetailActivity;
import com.norrono.motorola.activities.ProductsActivity;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Family;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class FamiliesAdapter extends RecyclerView.Adapter<FamiliesAdapter.ViewHolder> {
    private ArrayList<Family> families;
    private Context context;

    public FamiliesAdapter(ArrayList<Family> families, Context context) {
        this.families = families;
        // Sorts the caller's list in place, so it shares the new order with whoever passed it.
        Collections.sort(this.families);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every cell, whatever its kind, uses the same grid_accesory_item layout.
        View v = LayoutInflater.from(context).inflate(R.layout.grid_accesory_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Family family = families.get(i);
        Picasso.with(context).load(Connection.IMAGES_URL + family.getImageUrl())
                .placeholder(context.getResources().getDrawable(R.drawable.ic_placeholder))
                .into(viewHolder.ivFamily);
        viewHolder.tvFamily.setText(family.getName());

        //click: 0 = family, 1 = product, 2 = accessory
        viewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same getId value is reused under a different key per kind. For example, a
                // kind 1 entry with id 7 is sent as product_id 7 to the accessories screen.
                if (family.getKind() == 0) {
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("family_id", family.getId());
                    intent.putExtra("family_name", family.getName());
                    context.startActivity(intent);
                } else if (family.getKind() == 1) {
                    Intent intent = new Intent(context, AccessoriesActivity.class);
                    intent.putExtra("product_id", family.getId());
                    intent.putExtra("product_name", family.getName());
                    context.startActivity(intent);
                } else if (family.getKind() == 2) {
                    Intent intent = new Intent(context, AccessoryDetailActivity.class);
                    intent.putExtra("accessory_id", family.getId());
                    intent.putExtra("accessory_name", family.getName());
                    intent.putExtra("accessory_type_id", family.getTypeId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells. A list passed to the constructor would already have been
        // sorted there.
        return families == null ? 0 : families.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFamily;
        public ImageView ivFamily;
        private View view;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvFamily = (TextView) itemView.findViewById(R.id.tv_family);
            ivFamily = (ImageView) itemView.findViewById(R.id.iv_family);

            view = itemView;
        }

        public View getView() {
            return view;
        }
    }
}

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
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of products; a tap opens the accessories of the product. A null list shows as empty.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    private ArrayList<Product> products;
    private Context context;

    public ProductsAdapter(ArrayList<Product> products, Context context) {
        this.products = products;
        if (this.products != null)
            Collections.sort(this.products);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_accesory_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Product product = products.get(i);
        Picasso.with(context).load(Connection.IMAGES_URL + product.getImageUrl())
                .placeholder(context.getResources().getDrawable(R.drawable.ic_placeholder))
                .into(viewHolder.ivProduct);
        viewHolder.tvProduct.setText(product.getName());

        viewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AccessoriesActivity.class);
                intent.putExtra("product_id", product.getId());
                intent.putExtra("product_name", product.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProduct;
        public ImageView ivProduct;
        private View view;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvProduct = (TextView) itemView.findViewById(R.id.tv_family);
            ivProduct = (ImageView) itemView.findViewById(R.id.iv_family);

            view = itemView;
        }

        public View getView() {
            return view;
        }
    }
}

package com.norrono.motorola.adapters;

import android.content.Context;

import com.norrono.motorola.model.Family;
import com.norrono.motorola.model.Product;

import java.util.ArrayList;

/**
 * Grid of products: the families grid, whose product entries (kind 1) open the accessories of the
 * product. A null list shows as empty.
 */
public class ProductsAdapter extends FamiliesAdapter {

    /**
     * The list is copied because ArrayList<Product> cannot be passed as ArrayList<Family>. Later
     * changes to the caller's list do not reach the adapter.
     */
    public ProductsAdapter(ArrayList<Product> products, Context context) {
        super(products == null ? new ArrayList<Family>() : new ArrayList<Family>(products), context);
    }
}

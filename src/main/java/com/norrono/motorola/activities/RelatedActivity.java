/*
 * Shows the products related to one accessory, reusing the products layout with its related-title
 * shown and its search bar hidden. The accessory id and name come from the intent on start, are
 * saved to this class's preferences on stop and are read back on restart. Each of these paths asks
 * Connection for the related products, and refreshProducts puts the received list in a new grid
 * adapter.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.ProductsAdapter;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Product;

import java.util.ArrayList;

public class RelatedActivity extends BaseActivity {

    private TextView tvAccessoryName;
    private RecyclerView rvProducts;
    private int accessoryId;
    private String accessoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        TextView tvRelatedTitle = (TextView) findViewById(R.id.tv_related_title);
        tvRelatedTitle.setVisibility(View.VISIBLE);

        FrameLayout layoutSearchBar = (FrameLayout)findViewById(R.id.layout_search_bar);
        layoutSearchBar.setVisibility(View.GONE);

        ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelatedActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The family-name header of the shared layout holds the accessory name here.
        tvAccessoryName = (TextView) findViewById(R.id.tv_family_name);

        rvProducts = (RecyclerView)findViewById(R.id.rv_products);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(layoutManager);
        rvProducts.setItemAnimator(new DefaultItemAnimator());
        // An adapter is set at once, before any related products have arrived, with null in place
        // of the list.
        ProductsAdapter adapter = new ProductsAdapter(null, this);
        rvProducts.setAdapter(adapter);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // -1 is the id used when no accessory_id extra is present; onRestart uses the same
        // fallback.
        accessoryId = getIntent().getIntExtra("accessory_id", -1);
        accessoryName = getIntent().getStringExtra("accessory_name");
        tvAccessoryName.setText(accessoryName);

        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        // The listener is set again on each start, replacing the one from the previous start.
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connection.getRecipient(RelatedActivity.this);
            }
        });

        Connection.getRelatedProducts(this, accessoryId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the pair onStop saved under this class's preferences file; an empty name and -1
        // apply before any save.
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        accessoryId = prefs.getInt("accessory_id", -1);
        accessoryName = prefs.getString("accessory_name", "");
        tvAccessoryName.setText(accessoryName);
        Connection.getRelatedProducts(this, accessoryId);
    }

    public void refreshProducts(ArrayList<Product> products) {
        ProductsAdapter adapter = new ProductsAdapter(products, this);
        rvProducts.setAdapter(adapter);
        // Called after the new adapter is attached, asking the grid to rebind its rows from the
        // new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here is what lets onRestart restore the accessory after the activity is stopped.
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("accessory_id", accessoryId);
        editor.putString("accessory_name", accessoryName);
        editor.apply();
    }
}

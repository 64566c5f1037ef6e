/*
 * Shows one product's accessories as a vertical list of rows under a banner image, and lets the
 * user narrow the list by accessory type through a dialog. onStart takes the product id and name
 * from the launching intent and asks Connection for that product's accessories. refreshAccessories
 * stores the list it is given, rebuilds the distinct type names, adds the rows through
 * refreshLayout and then loads the banner. filter removes the rows and either rebuilds them from
 * the stored list or re-requests the full list. onStop saves the product id and name to
 * preferences so that onRestart can restore them.
 */
package com.norrono.motorola.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.model.Accessory;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AccessoriesActivity extends BaseActivity {

    //Views
    private ImageView ivAccessories;
    private TextView tvAccessoriesTitle;

    //properties
    private ArrayList<String> accessoryTypes;
    /**
     * Last full list passed to refreshAccessories; filter picks its subsets from here, so this
     * must be set before a type is chosen.
     */
    private ArrayList<Accessory> accessories;
    /**
     * Holds -1 when the intent has no "product_id" extra or the preferences have no saved
     * "family_id".
     */
    private int productId;
    private String productName;

    //UI
    private AlertDialog dialogFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories);

        // The categories area and the menu button both open the same filter dialog.
        FrameLayout layoutBtnCategories = (FrameLayout)findViewById(R.id.layout_btn_categories);
        layoutBtnCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessoryFilterDialog();
            }
        });
        ImageButton btnMenu = (ImageButton)findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessoryFilterDialog();
            }
        });

        // Starts MainActivity and finishes this screen, so Back does not return here.
        ImageView ivHome = (ImageView)findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccessoriesActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ivAccessories = (ImageView)findViewById(R.id.iv_accessories);
        tvAccessoriesTitle = (TextView)findViewById(R.id.tv_accessories_title);

        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection.getRecipient(AccessoriesActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read on every onStart, and Android runs onStart after onRestart, so these intent values
        // replace the ones onRestart restored from preferences.
        productId = getIntent().getIntExtra("product_id",-1);
        productName = getIntent().getStringExtra("product_name");

        tvAccessoriesTitle.setText(productName);

        Connection.getAccessoriesOfProduct(this, productId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The preferences file is named after this class's simple name; the "family_id" and
        // "family_name" keys must match the ones onRestart reads.
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("family_id", productId);
        editor.putString("family_name",productName);
        editor.apply();

        // Closes a filter dialog that is still open when the screen stops.
        if(dialogFilter!=null && dialogFilter.isShowing())
            dialogFilter.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        productId = prefs.getInt("family_id", -1);
        productName = prefs.getString("family_name","");
        tvAccessoriesTitle.setText(productName);
        Connection.getAccessoriesOfProduct(this, productId);
    }

    /**
     * Replaces the stored list and rebuilds the distinct type names before adding rows, so the
     * filter dialog always offers the types of the latest list; it then loads the banner or falls
     * back to Connection.getProduct.
     */
    public void refreshAccessories(ArrayList<Accessory> accessories, String productBannerImg, boolean retry) {

        LinearLayout layoutScroll = (LinearLayout)findViewById(R.id.layout_scroll);

        accessoryTypes = new ArrayList<String>();

        Log.d("Accessories", accessories.toString());



        this.accessories = accessories;
        // Types pass through a HashSet to drop duplicates; for example, Case, Case, Charger gives
        // two entries, ordered as the set iterates rather than as the list was.
        HashSet<String> realTypes = new HashSet<String>();

        for(Accessory accessory: accessories){
            accessoryTypes.add(accessory.getType());
        }

        realTypes.addAll(accessoryTypes);

        accessoryTypes.clear();
        accessoryTypes.addAll(realTypes);

        refreshLayout(accessories, layoutScroll);

        // && binds tighter than ||, so the banner loads when the path is non-empty or when retry
        // is false; only an empty or null path with retry true calls Connection.getProduct, which
        // is given the current list.
        if(productBannerImg!=null && !productBannerImg.equals("") || !retry){
            Picasso.with(this)
                    .load(Connection.IMAGES_URL + productBannerImg)
                    .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                    .into(ivAccessories);
        }
        else{
            Connection.getProduct(this, productId, accessories);
        }

    }

    /**
     * Hides the "no info" text when the list is non-empty. Rows are appended only while the scroll
     * layout has three or fewer children, so a second call with rows already present adds nothing;
     * filter first trims the layout to its first two children so that its call passes this check.
     */
    private void refreshLayout(ArrayList<Accessory> accessories, LinearLayout layoutScroll) {
        if(accessories.size()>0){
            TextView tvNoInfo = (TextView)findViewById(R.id.tv_no_info);
            if(tvNoInfo!=null)
                tvNoInfo.setVisibility(View.GONE);
        }

        if(layoutScroll.getChildCount()<=3){

            LayoutInflater inflater = LayoutInflater.from(this);
            // Sorts in place, so the caller's list is reordered; for refreshAccessories that list
            // is also the stored accessories field.
            Collections.sort(accessories);
            // Each row gets a 10 dp margin converted to pixels for this screen's density.
            int marginPixels = (int)Util.dpToPx(this,10);
            int i = 0;
            for(final Accessory accessory: accessories){
                View v = inflater.inflate(R.layout.item_accessory,layoutScroll,false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();

                TextView tvAccessory = (TextView)v.findViewById(R.id.tv_accessory_name);
                tvAccessory.setText(accessory.getName());
                TextView tvAccessoryDesc = (TextView)v.findViewById(R.id.tv_accessory_desc);
                tvAccessoryDesc.setText(accessory.getRef());
                ImageView ivAccessory = (ImageView)v.findViewById(R.id.iv_accessory);

                Picasso.with(this)
                        .load(Connection.IMAGES_URL + accessory.getImageUrl())
                        .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                        .into(ivAccessory);


                v.setLayoutParams(params);

                // A click passes the row's accessory id, name and type id, plus the current
                // productId, under the extra keys that AccessoryDetailActivity reads in onStart.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(AccessoriesActivity.this,AccessoryDetailActivity.class);
                        intent.putExtra("accessory_id",accessory.getId());
                        intent.putExtra("accessory_name",accessory.getName());
                        intent.putExtra("accessory_type_id",accessory.getTypeId());
                        intent.putExtra("product_id",productId);
                        startActivity(intent);
                    }
                });

                if(i<accessories.size()+2)
                    params.setMargins(marginPixels, marginPixels, marginPixels, 0);
                else
                    params.setMargins(marginPixels, marginPixels,marginPixels,marginPixels);

                layoutScroll.addView(v);

                i++;
            }
        }

    }

    /**
     * Does nothing until refreshAccessories has built accessoryTypes. The items list holds each
     * distinct type followed by a final "all" entry; for example, two types give three items, with
     * index 2 as "all". The chosen entry's text goes to filter.
     */
    private void showAccessoryFilterDialog(){

        if(accessoryTypes!=null) {

            final CharSequence[] items = new CharSequence[accessoryTypes.size() + 1];

            for (int i = 0; i < accessoryTypes.size(); i++) {
                items[i] = accessoryTypes.get(i);
            }

            items[accessoryTypes.size()] = getResources().getString(R.string.accessories_all);

            AlertDialog.Builder builder = new AlertDialog.Builder(AccessoriesActivity.this);

            builder.setTitle(R.string.accessories_dialog_title)

                    .setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            final String type = items[which].toString();
                            filter(type);

                        }
                    });
            dialogFilter = builder.create();
            dialogFilter.show();
        }
    }

    /**
     * Removes every child from the last one down to index 2, keeping the first two, then rebuilds
     * the list. A specific type shows only the stored accessories whose type equals it exactly.
     * The "all" label does not reuse the stored list; it requests the product's full list from
     * Connection again.
     */
    public void filter(String type){

        LinearLayout layoutScroll = (LinearLayout)findViewById(R.id.layout_scroll);
        Log.d("Layout children count", "" + layoutScroll.getChildCount());
        // Walks downward so that removing a child does not shift the indexes still to be visited.
        for(int i = layoutScroll.getChildCount()-1;i>1;i--){
            View v = layoutScroll.getChildAt(i);
            layoutScroll.removeView(v);
            Log.d("Removed view", "" + i);
        }

        ArrayList<Accessory> subset = new ArrayList<Accessory>();

        if(!type.equals(getResources().getString(R.string.accessories_all))) {

            for (Accessory accessory : accessories) {

                if (accessory.getType().equals(type)) {
                    Log.d("Type", type);
                    subset.add(accessory);
                }
            }
            refreshLayout(subset, layoutScroll);
        }
        else{
            Connection.getAccessoriesOfProduct(this,productId);
        }
    }
}

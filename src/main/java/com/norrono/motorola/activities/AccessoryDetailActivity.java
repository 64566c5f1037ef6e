/*
 * Pages through a list of accessories, one per page, with a circle indicator and a title that
 * follows the selected page. onStart reads the accessory, type and product ids from the intent.
 * With no product id it requests every accessory of the type; otherwise it requests the product's
 * accessories of that type. refreshAccessories sorts the result, hands it to the pager adapter and
 * jumps to the page of the accessory that was tapped. onStop saves the ids and name to preferences
 * that onRestart reads back.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.AccessoryPagesAdapter;
import com.norrono.motorola.model.Accessory;
import com.norrono.motorola.model.Connection;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

public class AccessoryDetailActivity extends BaseActivity {

    //Adapter
    private AccessoryPagesAdapter adapter;

    //Views
    private ViewPager pagerAccessories;
    private TextView tvTitle;

    //Properties
    private int typeId;
    private int productId;
    private int accessoryId;
    private String accessoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_detail);

        pagerAccessories = (ViewPager)findViewById(R.id.pager_accessories);
        // The adapter starts with an empty list so the pager and indicator can be wired up before
        // data arrives; refreshAccessories swaps the real list in later.
        adapter = new AccessoryPagesAdapter(new ArrayList<Accessory>(),this);
        pagerAccessories.setAdapter(adapter);

        ImageView ivHome = (ImageView)findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccessoryDetailActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);

        indicator.setFillColor(getResources().getColor(R.color.bright_green));
        indicator.setPageColor(getResources().getColor(R.color.motorola_gray));
        // The radius is 5 dp in pixels; at a density of 2.0 that is 10 px.
        indicator.setRadius(5f*density);
        indicator.setViewPager(pagerAccessories);

        // Each page selection replaces the title with the name of the accessory at that position
        // in the adapter.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d("Position","" + i);
                setAccessoryTitle(adapter.getAccessoryByPosition(i).getName());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tvTitle = (TextView)findViewById(R.id.tv_accessory_detail_title);


        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection.getRecipient(AccessoryDetailActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        typeId = getIntent().getIntExtra("accessory_type_id",-1);
        productId = getIntent().getIntExtra("product_id",-1);
        accessoryId = getIntent().getIntExtra("accessory_id",-1);
        accessoryName = getIntent().getStringExtra("accessory_name");


        tvTitle.setText(accessoryName);

        // -1 means no product id came with the intent, so the type id alone selects the
        // accessories.
        if(productId == -1)
            Connection.getAccessoriesOfType(this, typeId);
        else
            Connection.getAccessoriesOfProduct(this,productId,typeId);

    }

    /**
     * Sorts the list in place and hands it to the adapter, then shows the page of the first
     * accessory whose id equals accessoryId. When no accessory matches, the pager goes to page 0.
     * For example, sorted ids 4, 9, 12 with accessoryId 12 select page 2.
     */
    public void refreshAccessories(ArrayList<Accessory> accessories) {

        Collections.sort(accessories);
        adapter.setAccessories(accessories);

        boolean found = false;
        int page=0;

        // The !found test stops the scan at the first match.
        for(int i=0;i<accessories.size() && !found;i++){
            Accessory accessory = accessories.get(i);
            if(accessory.getId() == accessoryId) {
                page=i;
                found=true;
            }
        }

        pagerAccessories.setCurrentItem(page);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // These keys match the ones onStop writes; each falls back to -1, or to an empty name,
        // when nothing has been saved.
        typeId = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).getInt("accessory_type_id",-1);
        productId = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).getInt("product_id",-1);
        accessoryId = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).getInt("accessory_id",-1);
        accessoryName = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).getString("accessory_name","");

        if(productId == -1)
            Connection.getAccessoriesOfType(this,typeId);
        else
            Connection.getAccessoriesOfProduct(this,productId,typeId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("product_id", productId);
        editor.putInt("accessory_id", accessoryId);
        editor.putInt("accessory_type_id", typeId);
        editor.putString("accessory_name", accessoryName);
        editor.apply();
    }

    /**
     * Public so the page-change listener can retitle the screen with the name of the selected
     * accessory.
     */
    public void setAccessoryTitle(String accessoryTitle) {
        tvTitle.setText(accessoryTitle);
    }
}

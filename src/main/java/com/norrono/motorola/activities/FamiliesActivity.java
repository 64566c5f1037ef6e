/*
 * Lists product families in a two-column grid and turns typing in the search box into a jump to
 * SearchActivity. Families are requested from Connection when the screen is created and again on
 * restart. refreshProducts installs a new adapter for each list it receives. The home icon is
 * hidden on this screen.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.FamiliesAdapter;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Family;

import java.util.ArrayList;

public class FamiliesActivity extends BaseActivity {

    //Views
    private RecyclerView rvFamilies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_families);

        Connection.getFamilies(this);

        ImageView ivHome = (ImageView)findViewById(R.id.iv_home);
        ivHome.setVisibility(View.GONE);
        rvFamilies = (RecyclerView)findViewById(R.id.rv_families);
        // Two columns, scrolling vertically and starting at the top.
        final GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        rvFamilies.setHasFixedSize(true);
        rvFamilies.setLayoutManager(layoutManager);
        rvFamilies.setItemAnimator(new DefaultItemAnimator());

        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection.getRecipient(FamiliesActivity.this);
            }
        });

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String term = editable.toString().trim();

                if(!term.isEmpty()) {
                    Intent intent = new Intent(FamiliesActivity.this,SearchActivity.class);
                    intent.putExtra("term",term);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Connection.getFamilies(this);
    }

    /**
     * Each call builds a new adapter, so the given list replaces the previous one outright.
     */
    public void refreshProducts(ArrayList<Family> families) {
        FamiliesAdapter familiesAdapter = new FamiliesAdapter(families,this);
        rvFamilies.setAdapter(familiesAdapter);
    }
}

/*
 * Lists the products of one family in a two-column grid. The family id and name come from the
 * launching intent on each start and are saved to this class's own preferences on stop. onRestart
 * reads them back before fetching the products again through Connection. refreshProducts replaces
 * the grid's adapter with the list it receives. Typing in the search box hands the term to
 * SearchActivity and closes this screen, and the mail icon asks Connection for a recipient.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.ProductsAdapter;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Product;
import com.norrono.motorola.util.Constants;
import com.norrono.motorola.util.Util;

import java.util.ArrayList;

public class ProductsActivity extends BaseActivity {
    private TextView tvFamilyName;
    private ArrayList<Product> products;
    private RecyclerView rvProducts;
    private String familyName;
    private int familyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);


        products = new ArrayList<>();

        tvFamilyName = (TextView)findViewById(R.id.tv_family_name);
        // 20 dp is converted to pixels for this screen's density, so the header padding keeps the
        // same physical size across densities.
        int padding = (int) Util.dpToPx(this, 20);
        tvFamilyName.setPadding(padding, padding, padding, padding);


        ImageView ivHome = (ImageView)findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        rvProducts = (RecyclerView) findViewById(R.id.rv_products);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // Fixed size lets the RecyclerView skip relayout of itself when the adapter's items
        // change.
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(layoutManager);
        rvProducts.setItemAnimator(new DefaultItemAnimator());

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text does nothing; any other edit opens SearchActivity
                // with the trimmed term and finishes this screen, and the zero transition
                // animations make the swap look like one screen.
                String term = s.toString().trim();
                if (!term.isEmpty()) {
                    Intent intent = new Intent(ProductsActivity.this, SearchActivity.class);
                    intent.putExtra("term", term);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connection.getRecipient(ProductsActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no family_id extra the id falls back to Constants.FAMILY_ID_DEFAULT; a missing name
        // leaves familyName null.
        familyId = getIntent().getIntExtra("family_id", Constants.FAMILY_ID_DEFAULT);
        familyName = getIntent().getStringExtra("family_name");
        tvFamilyName.setText(familyName);

        Connection.getProducts(this, familyId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The preferences file is named after this class, so the keys below do not mix with other
        // screens' keys.
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("family_id", familyId);
        editor.putString("family_name", familyName);
        editor.apply();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        familyId = prefs.getInt("family_id", Constants.FAMILY_ID_DEFAULT);
        // These are the values written by onStop; before any stop has saved them, the defaults
        // apply: the default id and an empty name.
        familyName = prefs.getString("family_name", "");
        tvFamilyName.setText(familyName);
        Connection.getProducts(this, familyId);
    }

    public void refreshProducts(ArrayList<Product> products) {
        // The received list is kept and wrapped in a new adapter each time rather than updating
        // the old one.
        this.products = products;
        ProductsAdapter productsAdapter = new ProductsAdapter(this.products, this);
        rvProducts.setAdapter(productsAdapter);
    }
}

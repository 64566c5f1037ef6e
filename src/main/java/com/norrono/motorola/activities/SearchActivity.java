/*
 * Runs a product-family search as the user types and shows the matching families in a two-column
 * grid. It reuses the families layout with a search title and no mail icon. On start the term
 * passed in the intent is put in the search box; because the text watcher is installed first, that
 * text change itself sends the first search to Connection. refreshResponses replaces the grid's
 * adapter with the families it receives, and on restart the current text is searched again when
 * not blank.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.adapters.FamiliesAdapter;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Family;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private RecyclerView rvFamilies;
    private ArrayList<Family> families;
    private EditText etSearch;
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_families);


        rvFamilies = (RecyclerView) findViewById(R.id.rv_families);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        rvFamilies.setHasFixedSize(true);
        rvFamilies.setLayoutManager(layoutManager);
        rvFamilies.setItemAnimator(new DefaultItemAnimator());

        etSearch = (EditText) findViewById(R.id.et_search);
        ImageView sendMail = (ImageView) findViewById(R.id.iv_send_mail);
        sendMail.setVisibility(View.GONE);

        ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.search_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
        families = new ArrayList<>();

        initSearch();

        // With no term extra, setText gets null and the box is empty; setSelection then moves the
        // cursor to the end of whatever text is present.
        String term = getIntent().getStringExtra("term");
        etSearch.setText(term);
        etSearch.setSelection(etSearch.getText().length());

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a hint the system may ignore, without forcing it
        // open.
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The watcher is rebuilt before the repeat search so later edits keep sending searches.
        initSearch();
        String term = etSearch.getText().toString().trim();
        etSearch.setSelection(etSearch.getText().length());
        // A blank box sends no search here, unlike the watcher below.
        if (!term.isEmpty()) {
            Connection.search(this, term);
        }
    }

    public void refreshResponses(ArrayList<Family> found) {
        // The received list becomes the current results and gets a fresh adapter each time.
        families = found;
        FamiliesAdapter familiesAdapter = new FamiliesAdapter(families, this);
        rvFamilies.setAdapter(familiesAdapter);
    }

    private void initSearch() {
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.requestFocus();
        // Replaces the watcher of an earlier start, so one edit sends one search.
        etSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                // Every edit sends the trimmed text, including an empty string when the box is
                // cleared.
                Connection.search(SearchActivity.this, string);
            }
        };
        etSearch.addTextChangedListener(searchWatcher);
    }

}

/*
 * Lists multimedia links that Connection.getMultimedia loads on each start. refreshLinks shows
 * each link as a title and description row, and a tap opens WebActivity with that link's URL. The
 * home icon starts MainActivity and finishes this screen.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Link;
import com.norrono.motorola.util.Constants;

import java.util.ArrayList;

/**
 * Lists multimedia links; a tap opens the link in WebActivity.
 */
public class MultimediaActivity extends BaseActivity {

    /**
     * Kept as a field so refreshLinks can set a new adapter and click listener after the fetch.
     */
    private ListView listLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);

        listLinks = (ListView) findViewById(R.id.list_links);

        ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultimediaActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The links are requested on every start, so returning to this screen loads them again.
        Connection.getMultimedia(this);
    }

    /**
     * Each call replaces both the adapter and the click listener. The listener reads from the same
     * list the adapter shows, so a tapped position always matches its row.
     */
    public void refreshLinks(final ArrayList<Link> links) {
        // android.R.id.text1 is the view ArrayAdapter fills with toString. getView then overwrites
        // it with the title and fills text2 with the description.
        ArrayAdapter<Link> adapter = new ArrayAdapter<Link>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, links) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row before its two texts are
                // replaced.
                View v = super.getView(position, convertView, parent);
                Link link = getItem(position);
                TextView tvTitle = (TextView) v.findViewById(android.R.id.text1);
                tvTitle.setText(link.getTitle());
                TextView tvDesc = (TextView) v.findViewById(android.R.id.text2);
                tvDesc.setText(link.getDesc());
                return v;
            }
        };
        listLinks.setAdapter(adapter);
        listLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MultimediaActivity.this, WebActivity.class);
                // WebActivity receives the URL of the tapped link under Constants.LINK_URL.
                intent.putExtra(Constants.LINK_URL, links.get(position).getUrl());
                startActivity(intent);
            }
        });
    }
}

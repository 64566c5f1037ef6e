/*
 * Covers the multimedia link list and the web screen. The first test stores Portuguese as the
 * language and opens the list from the main menu. It reads each row's title through the adapter
 * and checks that tapping a row passes that link's full uploads URL to WebActivity. The second
 * test checks that WebActivity loads an HTML link into its WebView and sends a PDF link to an
 * ACTION_VIEW intent instead. On coming back to the screen, it finishes rather than launching the
 * viewer again.
 */
package com.norrono.motorola;

import static com.norrono.motorola.Backend.start;
import static com.norrono.motorola.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrono.motorola.activities.MainActivity;
import com.norrono.motorola.activities.MultimediaActivity;
import com.norrono.motorola.activities.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    /**
     * Links are built from the motorola.server system property; if it is unset, Java string
     * concatenation makes the prefix begin with "null".
     */
    private static final String UPLOADS = System.getProperty("motorola.server") + "/motorola/uploads/";

    @Before
    public void setUp() {
        Backend.server();
    }

    /** Job 13: the multimedia button lists the language's links; a tap opens the web screen on that link. */
    @Test
    public void multimediaListsLanguageLinksAndOpensOne() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SelectLanguageActivity", Context.MODE_PRIVATE)
                .edit().putString("language", "pt").commit();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_multimedia).performClick();
        MultimediaActivity a = start(MultimediaActivity.class, next(main, MultimediaActivity.class));
        ListView list = a.findViewById(R.id.list_links);
        // The adapter is set only once the links have arrived, so the rows are read after this
        // wait.
        Backend.await(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so titles
            // are read without relying on ListView layout.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(List.of("Guia de acessórios", "Catálogo em PDF"), titles);

        // Position 1 is the second title, the PDF catalogue, so the web screen must receive
        // catalogo.pdf under the uploads prefix.
        list.performItemClick(null, 1, 0);
        assertEquals(UPLOADS + "catalogo.pdf", next(a, WebActivity.class).getStringExtra("link_url"));
    }

    /** Job 14: the web screen loads a page in its WebView and hands a PDF to a viewer instead, once. */
    @Test
    public void webScreenLoadsPageAndHandsPdfToViewer() {
        WebActivity web = start(WebActivity.class, new Intent().putExtra("link_url", UPLOADS + "guia.html"));
        // getLastLoadedUrl shows what the WebView was asked to load, and no other screen is
        // started for an HTML page.
        assertEquals(UPLOADS + "guia.html", shadowOf((WebView) web.findViewById(R.id.wv_link)).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // The controller is kept so the lifecycle can be driven after the viewer has been started.
        ActivityController<WebActivity> pdf = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("link_url", UPLOADS + "catalogo.pdf")).setup();
        web = pdf.get();
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(UPLOADS + "catalogo.pdf"), viewer.getData());
        // A null last-loaded URL shows the PDF never went into the WebView.
        assertNull(shadowOf((WebView) web.findViewById(R.id.wv_link)).getLastLoadedUrl());

        // Back from the viewer, the screen closes without opening the viewer again.
        pdf.pause().stop().restart().start();
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }
}

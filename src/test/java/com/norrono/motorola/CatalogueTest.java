/*
 * Robolectric tests drive the catalogue screens against the shared back-end server. A test starts
 * an activity, clicks or types, checks the target and extras of the Intent that was started, then
 * starts the target activity with that Intent. Helpers wait through Backend.await for asynchronous
 * responses before reading views: names binds grid cells, rows reads accessory rows, and page lays
 * out the ViewPager and finds a page by its tag. The expected names, ids and texts are the data
 * the server returns.
 */
package com.norrono.motorola;

import static com.norrono.motorola.Backend.start;
import static com.norrono.motorola.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.motorola.activities.AccessoriesActivity;
import com.norrono.motorola.activities.AccessoryDetailActivity;
import com.norrono.motorola.activities.FamiliesActivity;
import com.norrono.motorola.activities.MainActivity;
import com.norrono.motorola.activities.ProductsActivity;
import com.norrono.motorola.activities.RelatedActivity;
import com.norrono.motorola.activities.SearchActivity;
import com.norrono.motorola.adapters.AccessoryPagesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * The accessory rows for product 12 in display order. The filter test's subList(2, 4) is the
     * two chargers.
     */
    private static final List<String> P200_ACCESSORIES = List.of("Batería Li-Ion 2150 mAh",
            "Batería NiMH 1400 mAh", "Cargador múltiple de 6 unidades", "Cargador rápido individual");

    @Before
    public void setUp() {
        // Backend.server starts the server once per JVM, so whichever test runs first starts it
        // and the rest reuse it.
        Backend.server();
    }

    /** Job 5: the catalogue button opens the families grid, sorted by name. */
    @Test
    public void catalogueShowsFamiliesSortedByName() throws Exception {
        // A click only records the started Intent. next checks that it targets FamiliesActivity,
        // and start launches it.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_catalogue).performClick();
        FamiliesActivity families = start(FamiliesActivity.class, next(main, FamiliesActivity.class));
        // The families are expected in name order, whatever order the server sends them in.
        assertEquals(List.of("Radios Móviles", "Radios Portátiles", "Repetidoras"),
                names(families.findViewById(R.id.rv_families)));
    }

    /** Job 6: tapping a family opens its products, and only its own; a product opens its accessories. */
    @Test
    public void familyCellShowsThatFamilysProducts() throws Exception {
        FamiliesActivity families = start(FamiliesActivity.class, new Intent());
        RecyclerView rv = families.findViewById(R.id.rv_families);
        // The cell is found by name, not by a fixed position.
        cell(rv, names(rv).indexOf("Radios Móviles")).performClick();
        Intent intent = next(families, ProductsActivity.class);
        // 0 is the default when the extra is missing, so the check also proves the extra was set.
        assertEquals(2, intent.getIntExtra("family_id", 0));
        ProductsActivity products = start(ProductsActivity.class, intent);
        assertEquals("Radios Móviles", text(products, R.id.tv_family_name));
        RecyclerView grid = products.findViewById(R.id.rv_products);
        assertEquals(List.of("M100", "M200"), names(grid));
        // Cell 1 is M200, whose product id is 22.
        cell(grid, 1).performClick();
        intent = next(products, AccessoriesActivity.class);
        assertEquals(22, intent.getIntExtra("product_id", 0));
        assertEquals("M200", intent.getStringExtra("product_name"));
    }

    /** Job 7: a product's accessory rows and banner; the type filter keeps one type, "all" brings all back. */
    @Test
    public void accessoriesListBannerAndTypeFilter() throws Exception {
        AccessoriesActivity a = accessories(12, "P200");
        LinearLayout scroll = a.findViewById(R.id.layout_scroll);
        // Three leading children before the rows (the same offset row uses) plus four accessory
        // rows.
        assertEquals(3 + 4, scroll.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals("P200", text(a, R.id.tv_accessories_title));
        assertEquals(P200_ACCESSORIES, rows(a));
        ImageView banner = a.findViewById(R.id.iv_accessories);
        // Each round advances the main looper clock by 100 ms, so delayed image work can finish.
        // The round passes once the banner holds a bitmap with the expected pixel color.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0) == 0xff28aa3c;
        });

        // Keeping only the chargers leaves the last two of the four rows.
        filter(a, "Cargadores");
        assertEquals(P200_ACCESSORIES.subList(2, 4), rows(a));
        filter(a, a.getString(R.string.accessories_all));
        // The "all" choice is awaited because the four rows reappear asynchronously.
        Backend.await(() -> rows(a).size() == 4);
        assertEquals(P200_ACCESSORIES, rows(a));
    }

    /** Job 8: a tapped accessory opens on its own page; every page shows its own reference and feature contents, also after a reload. */
    @Test
    public void accessoryPagesShowEachAccessorysOwnFeatures() throws Exception {
        AccessoriesActivity list = accessories(12, "P200");
        row(list, "Batería NiMH 1400 mAh").performClick();
        AccessoryDetailActivity d = detail(next(list, AccessoryDetailActivity.class));
        // The reference label is the first text on every accessory page.
        String ref = d.getString(R.string.accessory_reference);
        AccessoryPagesAdapter batteries = (AccessoryPagesAdapter) ((ViewPager) d.findViewById(R.id.pager_accessories)).getAdapter();
        // The tapped NiMH battery is second in the list, so the pager opens at page 1.
        assertEquals(1, ((ViewPager) d.findViewById(R.id.pager_accessories)).getCurrentItem());
        List<String> battery1 = List.of(ref, "BAT-2150", "Capacidad", "2150 mAh", "Peso", "150 g");
        List<String> battery2 = List.of(ref, "BAT-1400", "Capacidad", "1400 mAh", "Peso", "210 g");
        assertEquals(battery1, texts(page(d, 0)));
        assertEquals(battery2, texts(page(d, 1)));

        // The screen opens from ids alone. Accessory 103 of type 2 lands on page 1, with the
        // six-unit charger on page 0.
        d = detail(new Intent().putExtra("accessory_id", 103).putExtra("accessory_type_id", 2));
        assertEquals(1, ((ViewPager) d.findViewById(R.id.pager_accessories)).getCurrentItem());
        assertEquals(List.of(ref, "CAR-6", "Tiempo de carga", "5 horas", "Peso", "1,2 kg"), texts(page(d, 0)));
        assertEquals(List.of(ref, "CAR-1", "Tiempo de carga", "3 horas", "Peso", "300 g"), texts(page(d, 1)));

        // A new list for pages already shown replaces their contents.
        d.refreshAccessories(new ArrayList<>(List.of(batteries.getAccessoryByPosition(0), batteries.getAccessoryByPosition(1))));
        // After refreshAccessories is given the same two accessories again, the pages already
        // shown must keep the same texts.
        assertEquals(battery1, texts(page(d, 0)));
        assertEquals(battery2, texts(page(d, 1)));
    }

    /** Job 9: "see related" on a page lists the products that have that accessory. */
    @Test
    public void seeRelatedListsProductsOfTheAccessory() throws Exception {
        AccessoryDetailActivity d = detail(new Intent().putExtra("accessory_id", 101)
                .putExtra("accessory_type_id", 1).putExtra("product_id", 12));
        // Page 1 is accessory 101, which the related screen confirms by showing its name as the
        // title.
        page(d, 1).findViewById(R.id.btn_see_related).performClick();
        RelatedActivity related = start(RelatedActivity.class, next(d, RelatedActivity.class));
        assertEquals("Batería NiMH 1400 mAh", text(related, R.id.tv_family_name));
        assertEquals(List.of("P200", "P300"), names(related.findViewById(R.id.rv_products)));
        // In related mode the title is visible and the search bar is hidden.
        assertEquals(View.VISIBLE, related.findViewById(R.id.tv_related_title).getVisibility());
        assertEquals(View.GONE, related.findViewById(R.id.layout_search_bar).getVisibility());
    }

    /** Job 10: typing a term shows matching families, products and accessories; each opens its own screen. One edit sends one search. */
    @Test
    public void searchShowsAndOpensEveryKind() throws Exception {
        FamiliesActivity families = start(FamiliesActivity.class, new Intent());
        ((TextView) families.findViewById(R.id.et_search)).setText("R");
        // Typing "R" in the families search field starts SearchActivity, which next checks.
        SearchActivity search = start(SearchActivity.class, next(families, SearchActivity.class));
        RecyclerView rv = search.findViewById(R.id.rv_families);
        List<String> names = names(rv);
        // Ten matches for "R" across families, products and accessories together.
        assertEquals(10, names.size());

        cell(rv, names.indexOf("Repetidoras")).performClick();
        Intent i = next(search, ProductsActivity.class);
        assertEquals(3, i.getIntExtra("family_id", 0));
        assertEquals("Repetidoras", i.getStringExtra("family_name"));
        cell(rv, names.indexOf("R100")).performClick();
        i = next(search, AccessoriesActivity.class);
        assertEquals(31, i.getIntExtra("product_id", 0));
        assertEquals("R100", i.getStringExtra("product_name"));
        cell(rv, names.indexOf("Antena VHF para techo")).performClick();
        i = next(search, AccessoryDetailActivity.class);
        assertEquals(106, i.getIntExtra("accessory_id", 0));
        assertEquals(3, i.getIntExtra("accessory_type_id", 0));
        // The -1 default comes back, so an accessory opened from search carries no product id.
        assertEquals(-1, i.getIntExtra("product_id", -1));

        // After leaving and returning twice, one edit still sends one search.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("term", "An")).setup();
        // Two full leave-and-return cycles run before the edit, so each resume runs again. The
        // text edit that follows must still send only one request.
        c.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        ((TextView) c.get().findViewById(R.id.et_search)).setText("Ant");
        // First waits for the "Ant" search to reach the server. The 500 ms pause then gives any
        // duplicate request time to arrive before counting exactly one.
        Backend.await(() -> !Backend.server().received("api_producto/search/Ant").isEmpty());
        Thread.sleep(500);
        assertEquals(1, Backend.server().received("api_producto/search/Ant").size());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView rv) throws Exception {
        // Waits until the adapter exists and has items; Backend.await fails after ten seconds.
        Backend.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(rv, i).findViewById(R.id.tv_family)).getText().toString());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static View cell(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Binds a fresh holder outside any layout, so positions that are not on screen can still
        // be read and clicked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static AccessoriesActivity accessories(int productId, String name) throws Exception {
        AccessoriesActivity a = start(AccessoriesActivity.class,
                new Intent().putExtra("product_id", productId).putExtra("product_name", name));
        // Waits for at least one accessory row before returning the activity.
        Backend.await(() -> !rows(a).isEmpty());
        return a;
    }

    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        LinearLayout scroll = a.findViewById(R.id.layout_scroll);
        for (int i = 0; i < scroll.getChildCount(); i++) {
            // Children without tv_accessory_name, such as the three leading ones, are skipped.
            TextView name = scroll.getChildAt(i).findViewById(R.id.tv_accessory_name);
            if (name != null) {
                rows.add(name.getText().toString());
            }
        }
        return rows;
    }

    private static View row(Activity a, String name) {
        LinearLayout scroll = a.findViewById(R.id.layout_scroll);
        // The offset 3 skips the leading non-row children, so the index of the row name maps to
        // its child view.
        return scroll.getChildAt(3 + rows(a).indexOf(name));
    }

    private static void filter(Activity a, String type) {
        a.findViewById(R.id.btn_menu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Opens the menu and clicks the dialog item whose label equals the given type.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(type));
    }

    private static AccessoryDetailActivity detail(Intent intent) throws Exception {
        AccessoryDetailActivity d = start(AccessoryDetailActivity.class, intent);
        ViewPager pager = d.findViewById(R.id.pager_accessories);
        // Waits until the pager adapter has at least one page.
        Backend.await(() -> pager.getAdapter().getCount() > 0);
        return d;
    }

    private static View page(AccessoryDetailActivity d, int position) {
        ViewPager pager = d.findViewById(R.id.pager_accessories);
        // An exact 1080x1920 measure and layout makes the ViewPager create its pages as child
        // views.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by an Integer tag equal to their position, not by child order.
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        // Fails when the requested page is not among the pager's current children.
        throw new AssertionError("no page " + position);
    }

    private static List<String> texts(View page) {
        List<String> texts = new ArrayList<>();
        ViewGroup features = page.findViewById(R.id.layout_features);
        for (int i = 0; i < features.getChildCount(); i++) {
            // Only TextView children are collected, in their order on the page, which gives the
            // pairs of label and value.
            if (features.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) features.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }
}

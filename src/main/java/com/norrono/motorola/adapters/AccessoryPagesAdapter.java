/*
 * Builds one ViewPager page per accessory, in the order set by sorting the list in the
 * constructor. instantiateItem inflates page_accessory and appends to layout_features a divider,
 * title and content block for the reference, then one block per feature in ascending index order.
 * It also loads the image and wires the related button to RelatedActivity. Pages are their own key
 * objects, so isViewFromObject compares identity and destroyItem removes that same view.
 * setAccessories swaps the list, and because getItemPosition returns POSITION_NONE, the pager
 * discards and rebuilds every page.
 */
package com.norrono.motorola.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.motorola.R;
import com.norrono.motorola.activities.AccessoryDetailActivity;
import com.norrono.motorola.activities.RelatedActivity;
import com.norrono.motorola.model.Accessory;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.model.Feature;
import com.norrono.motorola.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccessoryPagesAdapter extends PagerAdapter {
    private ArrayList<Accessory> accessories;
    private AccessoryDetailActivity activity;

    public AccessoryPagesAdapter(ArrayList<Accessory> accessories, AccessoryDetailActivity activity) {
        this.accessories = accessories;
        // Sorts the caller's list in place by Accessory's natural order, so the caller sees the
        // new order too.
        Collections.sort(this.accessories);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // No null check here, so the list must be non-null while the pager is attached.
        return accessories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Accessory accessory = accessories.get(position);
        final ArrayList<Feature> features = accessory.getFeatures();
        View v = LayoutInflater.from(activity).inflate(R.layout.page_accessory, container, false);
        //accessory info load
        LinearLayout layoutFeatures = (LinearLayout) v.findViewById(R.id.layout_features);
        // Both sizes come from Util.dpToPx with 1 and 5. They are computed once per page and
        // reused for every divider and title below, and the int cast drops any fraction.
        int dividerHeight = (int) Util.dpToPx(activity, 1);
        int dividerMargin = (int) Util.dpToPx(activity, 5);
        //divider
        View view = new View(activity);
        // The divider is full width and dividerHeight tall, with dividerMargin above and below to
        // separate blocks.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        params.setMargins(0, dividerMargin, 0, dividerMargin);
        view.setLayoutParams(params);
        view.setBackgroundColor(activity.getResources().getColor(R.color.motorola_gray_dark));
        layoutFeatures.addView(view);

        //title
        TextView tvTitle = new TextView(activity);
        // The title wraps its text and has a margin only below it, setting it off from the content
        // line.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dividerMargin);
        tvTitle.setLayoutParams(params);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(R.string.accessory_reference);
        // setTextAppearance runs after setTextColor, so any text color defined in the style takes
        // the place of Color.BLACK.
        tvTitle.setTextAppearance(activity, R.style.boldTextBlack);
        layoutFeatures.addView(tvTitle);

        //content
        TextView tvContent = new TextView(activity);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvContent.setLayoutParams(params);
        tvContent.setTextColor(Color.BLACK);
        tvContent.setText(accessory.getRef());
        layoutFeatures.addView(tvContent);

        // When features is null, the page shows only the reference block.
        Log.d("features is null", String.valueOf(features == null));
        if (features != null) {
            // Sorts the accessory's own feature list in place, again each time this page is built.
            Collections.sort(features, new Comparator<Feature>() {
                @Override
                public int compare(Feature f1, Feature f2) {
                    // Ascending by index. For example, indexes 3, 1, 2 become 1, 2, 3. Equal
                    // indexes compare as 0, and Collections.sort is stable, so those features keep
                    // their relative order.
                    return f1.getIndex() > f2.getIndex() ? 1 : f1.getIndex() < f2.getIndex() ? -1 : 0;
                }
            });
            // Each feature appends three views, a divider, a title and a content line. With n
            // features the reference block plus features add 3 + 3n views to layout_features.
            for (Feature feature : features) {
                //divider
                view = new View(activity);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                params.setMargins(0, dividerMargin, 0, dividerMargin);
                view.setLayoutParams(params);
                view.setBackgroundColor(activity.getResources().getColor(R.color.motorola_gray_dark));
                layoutFeatures.addView(view);

                //title
                tvTitle = new TextView(activity);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, dividerMargin);
                tvTitle.setLayoutParams(params);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setText(feature.getTitle());
                tvTitle.setTextAppearance(activity, R.style.boldTextBlack);
                layoutFeatures.addView(tvTitle);

                //content
                tvContent = new TextView(activity);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(params);
                tvContent.setTextColor(Color.BLACK);
                tvContent.setText(feature.getContent());
                layoutFeatures.addView(tvContent);
            }
        }

        //item image
        ImageView ivAccessoryDetail = (ImageView) v.findViewById(R.id.iv_accessory_page);
        // The image URL is built by joining the base and the accessory's path, as in the list
        // rows.
        Picasso.with(activity).load(Connection.IMAGES_URL + accessory.getImageUrl())
                .placeholder(activity.getResources().getDrawable(R.drawable.ic_placeholder))
                .into(ivAccessoryDetail);

        //tag the view with its position
        v.setTag(position);

        //see related
        Button btnSeeRelated = (Button) v.findViewById(R.id.btn_see_related);
        // The listener captures this page's final accessory, so each page's button opens the
        // related screen for its own id and name.
        btnSeeRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RelatedActivity.class);
                intent.putExtra("accessory_id", accessory.getId());
                intent.putExtra("accessory_name", accessory.getName());
                activity.startActivity(intent);
            }
        });

        // The page must be in the container before it is returned, because the pager only tracks
        // the returned object.
        container.addView(v);

        return v;
    }

    /**
     * Every page is made again after notifyDataSetChanged, so shown pages follow a new list.
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning this forces every kept page, feature views included, to be inflated again on
        // each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    public void setAccessories(ArrayList<Accessory> accessories) {
        // Unlike the constructor, this does not sort, so pages follow the new list's order as
        // given.
        this.accessories = accessories;
        notifyDataSetChanged();
    }

    public Accessory getAccessoryByPosition(int position) {
        // The position must be in 0..getCount()-1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return accessories.get(position);
    }
}

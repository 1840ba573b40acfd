/*
 * Supplies the three pages and their matching tab views for the abstract detail screen. The
 * constructor stores the ids and fills parallel icon and caption lists, whose size becomes the
 * page count. getItem builds a fresh detail, author or content fragment for a position, each with
 * the same three ids in its arguments. getTabView inflates the tab view for a position, styled as
 * selected for position 0 and as resting for the others. The hosting fragment calls getTabView
 * once per tab after binding its TabLayout.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;

import java.util.ArrayList;

class AbstractDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * Starts at 3 and is reset from the icon list by setupCaptionAndIcon, so it matches the number
     * of icons once construction ends.
     */
    private int pageSize = 3;
    /**
     * pageIcons and pageCaptions are parallel lists: index i holds the icon and the caption of
     * page i.
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    String selectedEventId, selectedAttendeeId;
    private String selectedAbstractId;
    Activity activity;
    ImageLoader imageLoader;

    AbstractDetailFragmentWithTabAdapter(FragmentManager childFragmentManager, Context mContext, String selectedEventId, String selectedAbstractId, String selectedAttendeeId, Activity activity) {
        super(childFragmentManager);
        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedAbstractId = selectedAbstractId;
        this.selectedAttendeeId = selectedAttendeeId;

        this.activity = activity;

        imageLoader = new ImageLoader(mContext);

        // Must run in the constructor so getCount and getTabView see filled lists as soon as the
        // pager is bound.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is the detail page, 1 the authors and 2 the content; getCount limits the
        // pager to positions 0 through 2.
        switch (position) {
            case 0:
                AbstractDetailFragment tab1 = new AbstractDetailFragment();
                Bundle argument1 = new Bundle();
                argument1.putString("com.quaverix.optionx.selectedAbstractId", selectedAbstractId);
                argument1.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                argument1.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                tab1.setArguments(argument1);

                return tab1;

            case 1:
                AbstractAuthorFragment tab2 = new AbstractAuthorFragment();
                Bundle argument2 = new Bundle();
                argument2.putString("com.quaverix.optionx.selectedAbstractId", selectedAbstractId);
                argument2.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                argument2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                tab2.setArguments(argument2);

                return tab2;
            case 2:
                AbstractContentFragment tab3 = new AbstractContentFragment();
                Bundle argument3 = new Bundle();
                // AbstractContentFragment reads the abstract and attendee ids back under these
                // keys, but takes the event id from shared preferences instead.
                argument3.putString("com.quaverix.optionx.selectedAbstractId", selectedAbstractId);
                argument3.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                argument3.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                tab3.setArguments(argument3);

                return tab3;
        }

        return null;

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that every current page is gone, so a notifyDataSetChanged
        // call destroys all pages and rebuilds them through getItem.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    /**
     * position indexes the icon and caption lists, so it must be 0 to 2; the view is inflated
     * without a parent and attached later by the TabLayout.
     */
    public View getTabView(int position) {
        // Custom tab layout with an ImageView and a TextView
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);


        imageView.setImageBitmap(pageIcons.get(position));
        textView.setText(pageCaptions.get(position));


        // Page 0 is shown first, so its tab starts in the selected style: theme color or
        // base_color, a 26 dp icon, 13 sp text and a 6 dp top margin.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }
            int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, mContext.getResources().getDisplayMetrics());
            imageView.getLayoutParams().height = img_size;
            imageView.getLayoutParams().width = img_size;
            imageView.requestLayout();
            textView.setTextSize(13f);

            int imgTopPadding = (int) (6 * activity.getResources().getDisplayMetrics().density);  //set 6dp
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            imgParam.setMargins(imgParam.leftMargin, imgTopPadding, 0, imgParam.rightMargin);
            imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

            imageView.setLayoutParams(imgParam);
        } else {

            // Other tabs get the resting style: a grey icon tint, an 18 dp icon, 11 sp text and an
            // 8 dp top margin; the text color stays as the layout sets it.
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, mContext.getResources().getDisplayMetrics());
            imageView.getLayoutParams().height = img_size;
            imageView.getLayoutParams().width = img_size;
            imageView.requestLayout();
            textView.setTextSize(11f);

            int imgTopPadding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            imgParam.setMargins(imgParam.leftMargin, imgTopPadding, 0, imgParam.rightMargin);
            imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

            imageView.setLayoutParams(imgParam);
        }

        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no title, tab labels come only from the captions in the custom views.
        return null;
    }

    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<Bitmap>();

        // Each drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap homeIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(homeIcon);
        pageCaptions.add("Information");

        Bitmap authorIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(authorIcon);
        pageCaptions.add("Author");

        Bitmap contentIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.description)).getBitmap();
        pageIcons.add(contentIcon);
        pageCaptions.add("Content");

        // Three icons were added, so pageSize becomes 3.
        pageSize = pageIcons.size();
    }

}

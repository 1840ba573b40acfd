/*
 * Supplies the pages of an advertisement ViewPager: each page inflates an image view, loads the ad
 * image into it and reacts to a tap according to the ad's linkTo value. An exhibitor link replaces
 * the event detail fragment container with an exhibitor detail fragment. It passes the event and
 * attendee ids read from the same preference entries that EventAdapter's click handler writes. A
 * website link opens the URL in a browser, and each page's root view also serves as its page key.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;

import java.util.List;

class EventAdvertisementAdapter extends PagerAdapter {


    /**
     * Each adapter keeps its own list and loader, so an earlier event screen's pager keeps its ads.
     */
    List<LocalVariable.eventAdvertisementObj> mEventAdObjs;
    Context mContext;
    LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader;
    Activity activity;

    /**
     * The list is kept by reference, not copied, so the caller's later changes show up in getCount
     * and instantiateItem.
     */
    EventAdvertisementAdapter(Context context, List<LocalVariable.eventAdvertisementObj> eventObjList, Activity activity) {
        mContext=context;
        mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventAdObjs = eventObjList;
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mEventAdObjs != null ? mEventAdObjs.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false; the view is added to the container below and returned as the page
        // key, which isViewFromObject matches by identity.
        View itemView = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);
        final ImageView adsImageView = itemView.findViewById(R.id.event_ad_iv);
        imageLoader.DisplayImage(mEventAdObjs.get(position).adImageURL, adsImageView, 512, mContext);
        adsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any linkTo other than "exhibitor" or "website" makes the tap do nothing; linkTo
                // and the exhibitor id must be non-null, since equals is called on them.
                if(mEventAdObjs.get(position).linkTo.equals("exhibitor")){
                    String exibitorId = mEventAdObjs.get(position).exibitorId;
                    if (!exibitorId.equals("null")){
                        goToExhibitorDetail(exibitorId);
                    }
                } else if (mEventAdObjs.get(position).linkTo.equals("website")){
                    String url = mEventAdObjs.get(position).adWebsite;
                    openURL(url,activity);
                }

            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout)object);
    }

    private void openURL(String url,Activity activity){
        // Empty and literal "null" URLs are ignored, and any other string goes to ACTION_VIEW as
        // it is.
        if (!url.equals("") && !url.equals("null")){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }
    }

    private void goToExhibitorDetail(String exhibitorId){
        String eventIdKey = mContext.getString(R.string.quaverix_com_miceapp_selectedEventId);
        String attendeeIdKey = mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId);
        Bundle bundle = new Bundle();
        // A missing stored id falls back to an empty string.
        bundle.putString("com.quaverix.optionx.selectedEventId", mContext.getSharedPreferences(eventIdKey, Context.MODE_PRIVATE).getString(eventIdKey, ""));
        bundle.putString("com.quaverix.optionx.selectedExhibitorId", exhibitorId);
        bundle.putString("attendee_id", mContext.getSharedPreferences(attendeeIdKey, Context.MODE_PRIVATE).getString(attendeeIdKey, ""));
        Fragment fragment = new ExhibitorDetailFragmentWithTab();
        fragment.setArguments(bundle);
        // addToBackStack lets Back return to the replaced fragment; the host activity must contain
        // the event_detail_fragment_container view.
        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
    }

}

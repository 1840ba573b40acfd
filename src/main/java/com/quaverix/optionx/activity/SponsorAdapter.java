/*
 * Binds a list of sponsor cards (name, HTML description, logo) to a RecyclerView and animates each
 * card as it attaches. A tap opens SponsorDetailFragment with the sponsor and event ids, replacing
 * the event detail container. The list and event id are static, so the static view holder's click
 * listener can reach them.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;
import com.quaverix.optionx.view.AdapterAnimation;

import java.util.List;

class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {

    /**
     * Because these are static, each new adapter replaces the list and event id seen by every
     * instance and holder.
     */
    private static List<LocalVariable.eventSponsorObj> mSponsorObj;
    static String selectedEventId;

    SponsorAdapter(List<LocalVariable.eventSponsorObj> sponsorObj, String selectedEventId){
        mSponsorObj = sponsorObj;
        SponsorAdapter.selectedEventId = selectedEventId;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return (mSponsorObj != null)?mSponsorObj.size():0;
    }

    @Override
    public SponsorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsor_cv, viewGroup, false);
        SponsorViewHolder svh = new SponsorViewHolder(v);
        return svh;
    }

    @Override
    public void onBindViewHolder(SponsorViewHolder sponsorViewHolder, int i) {
        sponsorViewHolder.sponsorName.setText(mSponsorObj.get(i).name);
        // A sponsor without a description shows none.
        String description = mSponsorObj.get(i).description;
        sponsorViewHolder.sponsorDescription.setText(Html.fromHtml(description == null ? "" : description));
        // The third argument, 100, is handed straight to ImageLoader along with the holder's own
        // context.
        sponsorViewHolder.imageLoader.DisplayImage(mSponsorObj.get(i).logo,sponsorViewHolder.sponsorLogo,100,sponsorViewHolder.mContext);
    }

    @Override
    public void onViewAttachedToWindow(SponsorViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so a recycled card scrolling back into view animates again.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        final TextView sponsorName;
        final TextView sponsorDescription;
        final ImageView sponsorLogo;
        final CardView cardView;
        final Context mContext;
        final ImageLoader imageLoader;

        SponsorViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder builds its own ImageLoader from the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorName = (TextView) itemView.findViewById(R.id.sponsor_name);
            sponsorDescription = (TextView) itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView) itemView.findViewById(R.id.sponsor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it follows any changes to the
                    // list since binding.
                    int position = getAdapterPosition();
                    String selectedSponsorId = mSponsorObj.get(position).id;

                    // The Activity cast relies on the item view having been inflated in an
                    // Activity context. Adding to the back stack lets Back return to the list.
                    Fragment detailFragment = new SponsorDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.optionx.selectedSponsorId",selectedSponsorId);
                    bundle.putString("com.quaverix.optionx.selectedEventId",selectedEventId);
                    detailFragment.setArguments(bundle);
                    ((Activity)mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container,detailFragment).addToBackStack(null).commit();
                }
            });
        }
    }
}

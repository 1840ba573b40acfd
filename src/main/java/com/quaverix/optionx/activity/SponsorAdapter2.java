/*
 * Splits sponsors into titled sections for a sticky-header list. Each section has a header and no
 * footer. setSponsorObjs builds the sections and refreshes the view, and both binders and the
 * click handler look up entries by section index and position. A tap notifies the
 * SponsorFragmentInterface callback and then opens SponsorDetailFragment. The setters, and each
 * ItemViewHolder constructor, fill the fields the binders read.
 */
package com.quaverix.optionx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

class SponsorAdapter2 extends SectioningAdapter {

    /**
     * Rebuilt on every setSponsorObjs call. All index lookups go through this list.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * Every ItemViewHolder constructor overwrites this field and imageLoader with its own view's
     * context and a new loader.
     */
    Context mContext;
    Locale locale = Locale.getDefault();
    String selectedEventId;
    private String backgroundColorCode;
    private List<LocalVariable.eventSponsorObj> sponsorObjs;
    ImageLoader imageLoader;
    /**
     * Must be set before any card is tapped, since the click handler calls it unguarded.
     */
    private SponsorFragmentInterface sponsorFragmentInterface;

    void setCallback(SponsorFragmentInterface sponsorFragmentInterface){
        this.sponsorFragmentInterface = sponsorFragmentInterface;
    }

    private class Section {
        String sponsorTitle;
        ArrayList<LocalVariable.eventSponsorObj> sponsorObjs = new ArrayList<LocalVariable.eventSponsorObj>();
    }

    /**
     * The value goes to Color.parseColor, for example "#3F51B5". While it stays null, headers keep
     * the layout's own background.
     */
    void setHeaderBackgroundColor(String colorCode){
        backgroundColorCode = colorCode;
    }

    void setSelectedEventId(String selectedEventId){
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Only runs of consecutive equal titles are grouped. Titles Gold, Gold, Silver, Gold give
     * three sections, not two, so the input should be ordered by title. Each sponsor's title must
     * be non-null, because equals is called on it.
     */
    void setSponsorObjs(List<LocalVariable.eventSponsorObj> sponsorObjs) {
        this.sponsorObjs = sponsorObjs;
        sections.clear();
        // null, so the first sponsor opens a section even when its title is empty.
        String previousTitle = null;
        Section sponsorSection = null;
        for (LocalVariable.eventSponsorObj obj : sponsorObjs) {
            if (!obj.sponsorTitle.equals(previousTitle) ) {
                if (sponsorSection != null) {
                    sections.add(sponsorSection);
                }
                sponsorSection = new Section();
                previousTitle = obj.sponsorTitle;
                sponsorSection.sponsorTitle = previousTitle;
            }

            // After the first sponsor a section always exists, so every sponsor lands in one.
            if (sponsorSection != null){
                sponsorSection.sponsorObjs.add(obj);
            }
        }

        if (sponsorSection != null){
            sections.add(sponsorSection);
        }
        // Tells the adapter to redraw all sections from the rebuilt list.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).sponsorObjs.size();
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a plain view, full width with wrapped height.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GhostHeaderViewHolder ghostHeaderViewHolder = new GhostHeaderViewHolder(v);
        return ghostHeaderViewHolder;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_cv, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(v);
        return headerViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {

        Section section = sections.get(sectionIndex);
        ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
        LocalVariable.eventSponsorObj sponsorObj = section.sponsorObjs.get(itemIndex);
        String name = capitalize(sponsorObj.name);
        itemViewHolder.sponsorNameTextView.setText(name);
        if (sponsorObj.description != null) {
            // Only the opening <ol> and <li> tags are removed. Closing tags are left for
            // Html.fromHtml to handle.
            String removeHTMLTags = sponsorObj.description.replace("<ol>","");
            removeHTMLTags = removeHTMLTags.replace("<li>","");
            itemViewHolder.sponsorDescription.setText(Html.fromHtml(removeHTMLTags));
        } else {
            itemViewHolder.sponsorDescription.setText("");
        }
        // Uses the shared loader and context last set by an ItemViewHolder constructor.
        imageLoader.DisplayImage(sponsorObj.logo, itemViewHolder.sponsorLogo, 100, mContext);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex,  int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        if (backgroundColorCode != null){
            // Color.parseColor throws IllegalArgumentException for text it cannot read, so a bad
            // code fails while binding.
            headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        headerViewHolder.titleTextView.setText(section.sponsorTitle);
    }

    private String capitalize(String text){
        // Upper-cases the first character in the default locale: "acme" becomes "Acme". Null or
        // empty text gives "".
        if (text != null && text.length() > 0){
            return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
        }
        return "";
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        HeaderViewHolder(View viewHolder) {
            super(viewHolder);
            titleTextView = (TextView)viewHolder.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout)viewHolder.findViewById(R.id.sticker_header_linearLayout);

        }
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView sponsorNameTextView;
        TextView sponsorDescription;
        ImageView sponsorLogo;
        CardView cardView;

        ItemViewHolder(View viewHolder) {
            super(viewHolder);
            sponsorNameTextView = (TextView)viewHolder.findViewById(R.id.sponsor_name);
            // These assignments write to the enclosing adapter's fields, not to the holder.
            mContext = viewHolder.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorDescription = (TextView) viewHolder.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) viewHolder.findViewById(R.id.sponsor_logo);
            cardView = (CardView) viewHolder.findViewById(R.id.sponsor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSection and getPositionInSection are read at tap time and point back into
                    // the current sections list.
                    Section section = sections.get(getSection());
                    LocalVariable.eventSponsorObj eventSponsorObj = section.sponsorObjs.get(getPositionInSection());
                    // The callback gets the sponsor before the detail fragment replaces the
                    // container.
                    sponsorFragmentInterface.submitSelectedSponsorStatusInterface(eventSponsorObj);
                    String selectedSponsorId = eventSponsorObj.id;

                    // The detail screen is opened with the same arguments and back-stack behaviour
                    // as in SponsorAdapter.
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

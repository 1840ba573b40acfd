/*
 * Groups exhibitors into sections by category and feeds them to the sticky-header
 * SectioningAdapter, which asks for section and item counts and then binds headers and items by
 * section and item index. setExhibitors fills the sections. The header colour and selected event
 * id should be set before headers bind or an item is tapped, because they are read at bind and tap
 * time. A tap looks up the exhibitor by the holder's current section and position, notifies the
 * optional callback, then replaces the event detail container with a tabbed detail fragment on the
 * back stack.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * An exhibitor list with sticky headers, one section per category (field 6), in the order the
 * categories first appear. A tap reports the exhibitor to the callback, if one is set, and opens
 * its detail tabs.
 */
class ExhibitorAdapter2 extends SectioningAdapter {

    /**
     * Sections in first-appearance order; every binding method indexes this list, so it changes
     * only in setExhibitors, which then notifies the adapter.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    Context mContext;
    String selectedEventId;
    private String backgroundColorCode;
    private ExhibitorFragmentInterface exhibitorFragmentInterface;

    private class Section {
        String category;
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<LocalVariable.exhibitorObj>();
    }

    void setCallback(ExhibitorFragmentInterface exhibitorFragmentInterface) {
        this.exhibitorFragmentInterface = exhibitorFragmentInterface;
    }

    /**
     * The literal "null" (no theme colour) and null keep the header layout's own colour.
     */
    void setHeaderBackgroundColor(String colorCode) {
        backgroundColorCode = colorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Exhibitors of the same category join one section even when the list is not sorted by it.
     */
    void setExhibitors(List<LocalVariable.exhibitorObj> exhibitorObjs) {
        // Clearing first makes each call a full replacement, not an append.
        sections.clear();
        for (LocalVariable.exhibitorObj obj : exhibitorObjs) {
            Section section = null;
            // Linear search by category string: with categories A, B, A the result is section A
            // holding the first and third exhibitors, then section B.
            for (Section s : sections) {
                // String.valueOf turns a null category into "null", so exhibitors without one
                // share a section titled "null".
                if (s.category.equals(String.valueOf(obj.exhibitorCategory))) {
                    section = s;
                    break;
                }
            }
            if (section == null) {
                section = new Section();
                section.category = String.valueOf(obj.exhibitorCategory);
                sections.add(section);
            }
            section.exhibitorObjs.add(obj);
        }
        // Redraws every section, since the grouping may have changed entirely.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section, even a lone one, gets a sticky header showing its category.
        return true;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).exhibitorObjs.size();
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        LocalVariable.exhibitorObj exhibitorObj = sections.get(sectionIndex).exhibitorObjs.get(itemIndex);
        itemViewHolder.nameTextView.setText(exhibitorObj.exhibitorName);
        // Field 4 is the booth number; an empty or "null" one hides the line.
        String booth = exhibitorObj.exhibitorOrder;
        // Null, empty and the literal "null" all hide the booth line; GONE removes its space, and
        // the explicit VISIBLE undoes that on a recycled holder.
        if (booth != null && !booth.isEmpty() && !booth.equals("null")) {
            // The booth value is formatted into the exhibitor_booth_no string resource.
            itemViewHolder.boothTextView.setText(itemViewHolder.itemView.getContext().getString(R.string.exhibitor_booth_no, booth));
            itemViewHolder.boothTextView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.boothTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        // A set code must be a form Color.parseColor accepts, such as "#RRGGBB"; null or "null"
        // skips the call.
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        headerViewHolder.titleTextView.setText(sections.get(sectionIndex).category);
    }

    /**
     * mContext may be the application context, so the activity is taken from the item view.
     */
    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is reached; a context that is neither
        // ends the loop as it is.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView nameTextView;
        TextView boothTextView;

        ItemViewHolder(final View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.exhibitor_name);
            boothTextView = (TextView) itemView.findViewById(R.id.exhibitor_booth);
            itemView.findViewById(R.id.exhibitor_cv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read from the holder at tap time, so the lookup matches whatever
                    // the holder is bound to now.
                    LocalVariable.exhibitorObj exhibitorObj = sections.get(getSection()).exhibitorObjs.get(getPositionInSection());
                    // The callback is optional; without it the tap only opens the detail screen.
                    if (exhibitorFragmentInterface != null) {
                        exhibitorFragmentInterface.submitSelectedExhibitorStatusInterface(exhibitorObj);
                    }

                    Fragment detailFragment = new ExhibitorDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                    // Field 3 holds the exhibitor id in every list that fills this adapter.
                    bundle.putString("com.quaverix.optionx.selectedExhibitorId", exhibitorObj.exhibitorId);
                    // The attendee id comes from ExhibitorFragment3's static field at tap time,
                    // not from this adapter.
                    bundle.putString("attendee_id", ExhibitorFragment3.selectedAttendeeId);
                    detailFragment.setArguments(bundle);
                    // replace plus addToBackStack lets Back return to this list; the bundle keys
                    // must match those ExhibitorDetailFragmentWithTab reads in onCreate.
                    findActivity(itemView.getContext()).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, detailFragment).addToBackStack(null).commit();
                }
            });
        }
    }
}

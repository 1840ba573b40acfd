// Stand-in for org.zakariya.stickyheaders.SectioningAdapter (the sticky-headers library is not
// served by any registry): a RecyclerView adapter over sections of a header and items.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose rows are grouped in sections. Each section shows its header (when
 * doesSectionHaveHeader says so) followed by its items. Subclasses describe the sections and create
 * and bind the header and item holders; this class maps adapter positions to (section, header or
 * item index). Footers and ghost headers are not laid out: StickyHeaderLayoutManager does not pin
 * headers, so headers scroll with their items.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** Section of each adapter position. */
    private int[] positionSection = new int[0];
    /** Item index within its section of each position, or -1 for a header. */
    private int[] positionItem = new int[0];

    /** Base holder of every row; knows the section it was last bound to. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** The section this row was last bound to. */
        public int getSection() {
            return section;
        }
    }

    /** Holder of an item row; knows its index within its section. */
    public static class ItemViewHolder extends ViewHolder {
        private int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /** The item index within its section this row was last bound to. */
        public int getPositionInSection() {
            return positionInSection;
        }
    }

    /** Holder of a section header row. */
    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of the placeholder the original library keeps in place of a pinned header. */
    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    /** Footers are not laid out by this stand-in; the answer is ignored. */
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    /** Not called here (no header is pinned); kept so subclasses can supply the placeholder. */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /** Call after any change of the sections or their items: every row is rebuilt. */
    public void notifyAllSectionsDataSetChanged() {
        buildIndex();
        notifyDataSetChanged();
    }

    private void buildIndex() {
        int sections = getNumberOfSections();
        int count = 0;
        for (int s = 0; s < sections; s++) {
            count += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        int[] section = new int[count];
        int[] item = new int[count];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                section[p] = s;
                item[p] = -1;
                p++;
            }
            int items = getNumberOfItemsInSection(s);
            for (int i = 0; i < items; i++) {
                section[p] = s;
                item[p] = i;
                p++;
            }
        }
        positionSection = section;
        positionItem = item;
    }

    @Override
    public int getItemCount() {
        // Rebuilt on every count so the mapping follows the subclass's data however it was told.
        buildIndex();
        return positionSection.length;
    }

    @Override
    public int getItemViewType(int position) {
        return positionItem[position] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, 0);
        }
        // Header and item types are always passed as 0. The library passes the values of its
        // overridable getSectionHeaderUserType and getSectionItemUserType, which this stub never
        // asks for.
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = positionSection[position];
        int item = positionItem[position];
        holder.section = section;
        if (item < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.positionInSection = item;
            onBindItemViewHolder(itemHolder, section, item, 0);
        }
    }
}

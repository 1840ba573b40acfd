/*
 * Shows one menu row for each drawer object in a RecyclerView. Each row gets either an image
 * loaded from a URL through ImageLoaderRound or a local drawable tinted with the given colour
 * code. A tap reports the row's adapter position to the EventDetailActivityInterface callback.
 * setCallback has to be called before the first holder is created, because each holder captures
 * the callback when it is built.
 */
package com.quaverix.optionx.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class AdvertisementMenuAdapter extends RecyclerView.Adapter<AdvertisementMenuAdapter.ViewHolder> {

    private List<LocalVariable.drawerObj> objs;
    AdvertisementMenuAdapter(List<LocalVariable.drawerObj> objs, String selectedEventId, String colorCode)
    {
        // Copies the list, so later adds or removes in the caller's list do not change the rows
        // shown here.
        this.objs = new ArrayList<>(objs);
        this.selectedEventId = selectedEventId;
        this.colorCode = colorCode;
    }

    @Override
    public int getItemCount() {
        return (null != objs ? objs.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.advertisment_menu_adapter, parent, false);

        return new ViewHolder(view, eventDetailActivityInterface);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // isReplaceImage chooses between the remote URL and the tinted local icon for this row.
        if(objs.get(position).isReplaceImage)
        {
            holder.imageLoader.DisplayImage(objs.get(position).URL,holder.menuImageView,100);
        }
        else {
            holder.menuImageView.setImageDrawable(setTint(objs.get(position).drawerIcon,holder.mContext,colorCode));
        }
        holder.menuTextView.setText(objs.get(position).drawerTitle);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The colour string "null" and any string that parseColor rejects, for example "abc", both
     * fall back to forest_green; "#FF0000" would tint the icon red.
     */
    private static Drawable setTint(int drawableId, Context context, String colorCode) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // wrap gives a drawable that DrawableCompat can tint on older platform levels too.
        drawable = DrawableCompat.wrap(drawable);
        if(!colorCode.equals("null")) {
            try {
                DrawableCompat.setTint(drawable, Color.parseColor(colorCode));
            } catch (Exception e) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.forest_green));
            }
        }
        else
        {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.forest_green));
        }
        return drawable;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout menuLinearLayout;
        final ImageView menuImageView;
        final TextView menuTextView;
        final Context mContext;
        final ImageLoaderRound imageLoader;
        ViewHolder(View itemView, final EventDetailActivityInterface eventDetailActivityInterface) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder builds its own loader from the application context.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            menuLinearLayout = (LinearLayout) itemView.findViewById(R.id.advertisement_menu_linear_layout);
            menuImageView = (ImageView) itemView.findViewById(R.id.advertisement_menu_icon_imageview);
            menuTextView = (TextView) itemView.findViewById(R.id.advertisement_menu_text_view);

            menuLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it follows the row's current binding;
                    // it can be RecyclerView.NO_POSITION while an update is pending.
                    eventDetailActivityInterface.selectedModule(getAdapterPosition());
                }
            });
        }
    }
    void setCallback(EventDetailActivityInterface eventDetailActivityInterface)
    {
        this.eventDetailActivityInterface = eventDetailActivityInterface;
    }
    /**
     * Set through setCallback and read only when a new holder is created in onCreateViewHolder.
     */
    EventDetailActivityInterface eventDetailActivityInterface;
    private String selectedEventId;
    private String colorCode;
}

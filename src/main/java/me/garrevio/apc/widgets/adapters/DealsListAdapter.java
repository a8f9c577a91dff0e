/*
 * Lists Deal items as view_list_deal rows using the four MyAPC view types, with list_margin and a
 * doubled side margin. getItemViewType takes each deal's getType and turns position 0 into a
 * FIRST_ variant. onCreateViewHolder builds a row or a zero-height spacer for that type.
 * onBindViewHolder fills a visible row with only name, logo, discount and favorite state. The list
 * is kept by reference and read on each call, so changes to it need a notify call.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.DealViewHolder;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.MyAPC;

public class DealsListAdapter extends RecyclerView.Adapter<DealViewHolder>{

    /**
     * Used to read the list_margin dimension and as the Context for spacer Views and holders.
     */
    private AppCompatActivity activity;
    private List<Deal> deals;

    public DealsListAdapter(AppCompatActivity activity, List<Deal> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Side margins are twice listMargin. For 10px, a row is inset 20px left and right and 10px
        // below, and the first row also 10px above.
        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
            // This case and FIRST_INVISIBLE are the only ones with a top margin, and
            // getItemViewType returns them only for position 0.
            case MyAPC.FIRST_VISIBLE: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                return new DealViewHolder(v, activity, true);
            case MyAPC.FIRST_INVISIBLE: // no margin + spacing + not favorite
                // Keeps a hidden first item's index with zero height. Its top margin preserves the
                // top gap for the row that follows, which has no top margin.
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);

                v.setLayoutParams(params);
                return new DealViewHolder(v, activity, false);
            case MyAPC.VISIBLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                return new DealViewHolder(v, activity, true);
            // No height and no margin, so the item vanishes from the layout.
            case MyAPC.INVISIBLE:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new DealViewHolder(v, activity, false);
        }

        // Handles a viewType outside the four constants, which arrives only from a getType value
        // at positions after 0.
        return new DealViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // Deals with isVisible false return unbound, so a row is filled only when isVisible and
        // the getType-based view type agree.
        Deal item = deals.get(position);

        if(!item.isVisible()) {
            return;
        }

        holder.setDeal(item);
        holder.setName(item.getName());
        holder.setLogo(item.getLogo());
        holder.setDiscount(item.getDiscount());
        holder.setFavorite(item.isFavorite());
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any getType at position 0 other than VISIBLE yields FIRST_INVISIBLE. Other positions
        // return getType unchanged.
        Deal item = deals.get(position);

        if (position == 0) {
            switch(item.getType()) {
                case MyAPC.VISIBLE:
                    return MyAPC.FIRST_VISIBLE;
                case MyAPC.INVISIBLE:
                    return MyAPC.FIRST_INVISIBLE;
            }

            return MyAPC.FIRST_INVISIBLE;
        }

        return item.getType();
    }
}

/*
 * Adapts a list of Sport objects for a RecyclerView. Only visible favorites appear as inflated
 * list rows, and every other entry becomes a zero-height placeholder. getItemViewType picks one of
 * four types from the position and the sport's visible and favorite flags. onCreateViewHolder
 * builds the matching view and margins for that type, and onBindViewHolder fills in data for
 * visible entries only. The adapter keeps the caller's list by reference and reads it on every
 * call, so item count and types follow that list's current contents.
 */
package me.garrevio.apc.widgets.adapters;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.SportViewHolder;
import me.garrevio.apc.widgets.view.Sport;

/**
 * Visible favorite sports are shown as inflated rows. All other sports become zero-height
 * placeholders, so only they take space in the list.
 */
public class SportsListFavoriteAdapter
    extends RecyclerView.Adapter<SportViewHolder>
{
    /**
     * The caller's list, not copied; every adapter position indexes straight into it.
     */
    private List<Sport> sports;
    private MainActivity activity;

    public SportsListFavoriteAdapter(MainActivity activity, List<Sport> sports) {
        this.activity = activity;
        this.sports = sports;
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The margin resource is converted to whole pixels once per holder creation. With 8px, a
        // first favorite row gets 16px sides, 8px top and 8px bottom, and later rows get 16px
        // sides, 0 top and 8px bottom, so rows sit 8px apart because only the bottom margin
        // separates them.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
        case 1:
            v = LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.view_list_sport, parent, false);
            // The cast works because inflating with the RecyclerView as parent and attachToRoot
            // false gives the row that parent's layout params, which extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            layoutParams.setMargins(margin * 2, margin, margin * 2, margin);
            return new SportViewHolder(v, activity, true);
        case 2:
            v = new View(activity);
            // Zero height means the placeholder shows nothing, but its top margin keeps the list
            // starting one margin down when the first entry is not shown.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(MATCH_PARENT, 0);
            params.setMargins(0, margin, 0, 0);
            v.setLayoutParams(params);
            return new SportViewHolder(v, activity, false);
        case 3:
            v = LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.view_list_sport, parent, false);
            layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            layoutParams.setMargins(margin * 2, 0, margin * 2, margin);
            return new SportViewHolder(v, activity, true);
        case 4:
            // Later placeholders have no margins at all, so they add nothing between rows.
            v = new View(activity);
            v.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, 0));
            return new SportViewHolder(v, activity, false);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
        return new SportViewHolder(v, activity, false);
    }

    @Override
    public void onBindViewHolder(SportViewHolder holder, int position) {
        Sport sportObj = sports.get(position);
        // Hidden sports always get a placeholder type, so there is nothing to fill; the favorite
        // flag was already used by getItemViewType to choose the view.
        if (!sportObj.isVisible()) return;
        holder.setSport(sportObj);
        holder.setName(sportObj.getName());
        holder.setAddress(sportObj.getAddress());
        holder.setLogo(sportObj.getPhoto());
        holder.setFavorite(sportObj.isFavorite());
    }

    @Override
    public int getItemCount() {
        return sports.size();
    }

    /**
     * The type encodes both first-or-not and favorite-or-not: 1 first favorite, 2 first other, 3
     * later favorite, 4 later other; a hidden sport is an other. Position 0 has its own types
     * because holders are reused only within one type, so its top margin never moves to another
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        Sport sport = sports.get(position);
        if (!sport.isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            if (sport.isFavorite()) return 1;
            else return 2;
        } else {
            if (sport.isFavorite()) return 3;
            else return 4;
        }
    }
}

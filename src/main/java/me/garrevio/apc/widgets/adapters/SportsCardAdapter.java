/*
 * Shows sports as cards in a RecyclerView. getItemViewType chooses one of four numeric types from
 * the sport's visibility and whether it is at position 0. onCreateViewHolder turns a type into a
 * card or a zero-height spacer with margins that keep card_margin around the stack.
 * onBindViewHolder fills only visible sports with name, address, photo and favorite state.
 */
package me.garrevio.apc.widgets.adapters;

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
 * Sports as cards. Every visible sport gets a card, and a hidden one a spacer.
 */
public class SportsCardAdapter extends RecyclerView.Adapter<SportViewHolder> {

    private MainActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so edits the caller makes appear once
     * RecyclerView is notified.
     */
    private List<Sport> sports;

    public SportsCardAdapter(MainActivity activity, List<Sport> sports) {
        this.activity = activity;
        this.sports = sports;
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);

        View view;
        SportViewHolder holder;

        // Visible sports reach types 1 and 3. Type 3 omits the top margin so that cards stacked
        // under the first are one card_margin apart. With 8px, that gives 8px from the top and 8px
        // between cards.
        switch(viewType) {
            case 1:
                view = inflater.inflate(R.layout.view_card_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 2:
                // Type 2 stands in for a hidden sport at position 0. It has zero height, and its
                // card_margin top margin keeps the next visible card, a type 3 with no top margin,
                // card_margin below the top.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SportViewHolder(view, activity, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_card_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 4:
                // Type 4 takes no space, so a hidden sport between two cards leaves their gap at
                // one card_margin.
                view = new View(activity);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0));
                holder = new SportViewHolder(view, activity, false);
                break;
            default:
                view = inflater.inflate(0, parent, false);
                holder = new SportViewHolder(view, activity, false);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SportViewHolder holder, int position) {
        Sport sport = sports.get(position);

        // Hidden sports get a spacer and are not bound.
        if(!sport.isVisible()) return;

        holder.setSport(sport);
        holder.setName(sport.getName());
        // A sport card takes an address where an offer card takes a duration.
        holder.setAddress(sport.getAddress());
        holder.setPhoto(sport.getPhoto());
        holder.setFavorite(sport.isFavorite());
    }

    @Override
    public int getItemCount() {
        return sports.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only visibility and position decide the type here. A hidden sport gives 2 at position 0
        // and 4 elsewhere, and a visible one gives 1 at position 0 and 3 elsewhere. Favorite
        // status reaches the card only through setFavorite.
        if(!sports.get(position).isVisible()) return position == 0 ? 2 : 4;
        if(position == 0) {
            return 1;
        } else {
            return 3;
        }
    }
}

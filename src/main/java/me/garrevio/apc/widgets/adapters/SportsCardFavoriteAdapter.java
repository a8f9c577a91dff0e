/*
 * Shows sports as cards in a RecyclerView, giving a full card only to sports that are both visible
 * and marked favorite. getItemViewType folds visibility, favorite status and whether the position
 * is 0 into the numbers 1 to 4. onCreateViewHolder builds a card or a zero-height spacer for each
 * number, with margins that keep card_margin above the first card and between cards.
 * onBindViewHolder returns early for sports that are not visible.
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
 * Sport cards where only visible favorites get a card. Others become zero-height spacers.
 */
public class SportsCardFavoriteAdapter extends RecyclerView.Adapter<SportViewHolder> {

    private MainActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so edits to it are seen here once
     * RecyclerView is notified.
     */
    private List<Sport> sports;

    public SportsCardFavoriteAdapter(MainActivity activity, List<Sport> sports) {
        this.activity = activity;
        this.sports = sports;
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);

        View view;
        SportViewHolder holder;

        switch(viewType) {
            // Type 1 is a visible favorite at position 0, so it gets a top margin on top of the
            // side and bottom margins.
            case 1:
                view = inflater.inflate(R.layout.view_card_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 2:
                // Type 2 occupies position 0 when that sport gets no card. With a card_margin of
                // 10px, it takes 10px of top margin and the next card, a type 3 with no top
                // margin, starts at 10px.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SportViewHolder(view, activity, false);
                break;
            // Type 3 has no top margin because the card above already supplies a bottom margin of
            // card_margin.
            case 3:
                view = inflater.inflate(R.layout.view_card_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 4:
                // Type 4 has neither height nor margin, so a sport collapsed between two cards
                // does not widen their gap.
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
        Sport sport = sports.get(position);
        // Visibility is checked before favorite status, so a hidden favorite becomes a spacer: 2
        // at position 0, 4 elsewhere.
        if(!sport.isVisible()) return position == 0 ? 2 : 4;

        // For a visible sport, favorite status picks card over spacer and position 0 picks the
        // variant with a top margin. A visible favorite at position 2 gives 3, and a visible
        // non-favorite gives 4.
        if(position == 0) {
            if(sport.isFavorite()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if(sport.isFavorite()) {
                return 3;
            } else {
                return 4;
            }
        }
    }
}

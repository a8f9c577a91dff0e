/*
 * Shows sports as list rows in a RecyclerView. getItemViewType picks a type from the sport's
 * visibility and whether it sits at position 0. onCreateViewHolder inflates a row with side insets
 * of twice list_margin, or builds a zero-height spacer. onBindViewHolder fills visible sports with
 * name, address, logo and favorite state.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.SportViewHolder;
import me.garrevio.apc.widgets.view.Sport;

public class SportsListAdapter extends RecyclerView.Adapter<SportViewHolder> {

    private AppCompatActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so later edits are seen here once
     * RecyclerView is notified.
     */
    private List<Sport> sports;

    public SportsListAdapter(AppCompatActivity activity, List<Sport> sports) {
        this.activity = activity;
        this.sports = sports;
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);

        View view;
        SportViewHolder holder;

        // Visible sports reach types 1 and 3. Type 3 drops the top margin so that consecutive
        // rows are one list_margin apart.
        switch(viewType) {
            case 1:
                // The first row gets twice list_margin at the sides and list_margin above and
                // below; with 4px that is 8px at the sides and 4px above and below.
                view = inflater.inflate(R.layout.view_list_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 2:
                // A spacer for a hidden sport at position 0. Its list_margin top margin keeps the
                // next visible row, which has no top margin, list_margin below the top.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SportViewHolder(view, activity, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_list_sport, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                holder = new SportViewHolder(view, activity, true);
                break;
            case 4:
                // Takes no height or margin, so a hidden sport between two rows leaves their
                // spacing at one list_margin.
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
        // The sport's photo goes to the row through setLogo, where the sport card adapters call
        // setPhoto with it.
        holder.setLogo(sport.getPhoto());
        holder.setFavorite(sport.isFavorite());
    }

    @Override
    public int getItemCount() {
        return sports.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row keeps a top margin, and only a hidden sport becomes a spacer.
        if(!sports.get(position).isVisible()) return position == 0 ? 2 : 4;
        // A visible sport gets 1 at position 0 and 3 elsewhere. For example, visible sports at
        // positions 0 and 1 give types 1 and 3.
        if(position == 0) {
            return 1;
        } else {
            return 3;
        }
    }
}

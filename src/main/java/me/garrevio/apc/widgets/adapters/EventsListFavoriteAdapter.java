/*
 * Binds events to list-style rows but shows only those that are both visible and favorite; every
 * other event becomes a zero-height spacer, so positions still match the list. getItemViewType
 * combines visibility, favorite state and whether the position is 0 into one of four types.
 * onCreateViewHolder inflates a row or builds a spacer for that type, and onBindViewHolder writes
 * the name, the date, the photo as a logo, and the favorite flag.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.EventViewHolder;
import me.garrevio.apc.widgets.view.Event;

/**
 * Favorite events in list style. Hidden events and non-favorites become zero-height spacers, and
 * the view type combines the first-position and favorite state.
 */
public class EventsListFavoriteAdapter extends RecyclerView.Adapter<EventViewHolder> {
    private MainActivity activity;

    private List<Event> events;

    /**
     * The list is stored as given, not copied, so edits to it or to its events' flags reach the
     * adapter.
     */
    public EventsListFavoriteAdapter(MainActivity activity, List<Event> events) {
        this.activity = activity;
        this.events = events;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use twice this value left and right, and the top margin is set only for type 1.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);

        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_event, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(
                        margin * 2, margin, margin * 2, margin);
                return new EventViewHolder(itemView, activity, true);
            case 2:
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, margin, 0, 0);
                return new EventViewHolder(itemView, activity, false);
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_event, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin * 2, 0, margin * 2, margin);
                return new EventViewHolder(itemView, activity, true);
            case 4:
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new EventViewHolder(itemView, activity, false);
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
                return new EventViewHolder(itemView, activity, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event event = events.get(position);
        // Only visibility is checked here; the favorite filter acts solely through
        // getItemViewType.
        if (!event.isVisible()) {
            return;
        }
        holder.setEvent(event);
        holder.setName(event.getName());
        holder.setDate(event.getDate());
        holder.setLogo(event.getPhoto());
        holder.setFavorite(event.isFavorite());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        Event event = events.get(position);
        // Visibility is tested first, so a hidden favorite is still a spacer. For example,
        // [non-favorite, favorite, hidden favorite] gives 2, 3, 4.
        if (!event.isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            if (event.isFavorite()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (event.isFavorite()) {
                return 3;
            } else {
                return 4;
            }
        }
    }
}

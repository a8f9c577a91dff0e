/*
 * Binds events to list-style rows, where every visible event is inflated from the list layout and
 * hidden ones become zero-height spacers. getItemViewType picks one of four types from visibility
 * and whether the position is 0. onCreateViewHolder builds the matching view with margins from the
 * list margin dimension, and onBindViewHolder writes the event's fields, using the photo as the
 * logo.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.EventViewHolder;
import me.garrevio.apc.widgets.view.Event;

/**
 * Event list in which every visible event gets a full row. Only the first position differs, and
 * only in its top margin.
 */
public class EventsListAdapter extends RecyclerView.Adapter<EventViewHolder> {
    private AppCompatActivity activity;

    private List<Event> events;

    public EventsListAdapter(AppCompatActivity activity, List<Event> events) {
        this.activity = activity;
        this.events = events;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows get twice this value left and right. Only a type 1 row has its own top margin, so
        // later rows rely on the bottom margin of the row above for spacing.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);

        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_event, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(
                        margin * 2, margin, margin * 2, margin);
                return new EventViewHolder(itemView, activity, true);
            case 2:
                // Used only when position 0 is hidden; its top margin stands in for the top gap
                // the first row would otherwise have.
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
        // Spacers get nothing bound, which keeps the setters from running on holders built around
        // a plain View.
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
        // For example, [hidden, visible, visible] gives 2, 3, 3, and [visible, hidden] gives 1, 4.
        // Types 2 and 4 are returned only for hidden events.
        if (!events.get(position).isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            return 1;
        } else {
            return 3;
        }
    }
}

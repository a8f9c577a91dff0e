/*
 * Binds notifications to rows whose layout depends on read status and forwards row clicks to an
 * optional listener. getItemViewType returns each notification's status, and onCreateViewHolder
 * turns that status into the read or unread layout. onBindViewHolder fills in the type text,
 * message, time and logo.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.NotificationViewHolder;
import me.garrevio.apc.widgets.view.Notification;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * Called with the position the holder reports for a clicked row.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private List<Notification> notifications;

    private ItemClickListener itemClickListener;

    public NotificationsAdapter(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int itemLayoutId = 0;
        switch (viewType) {
            case Notification.READ:
                itemLayoutId = R.layout.view_notification_read;
                break;
            case Notification.NOT_READ:
                itemLayoutId = R.layout.view_notification_not_read;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        // The lambda reads itemClickListener at click time, so a listener set after holders exist
        // still receives clicks, and clicks are dropped while it is null.
        return new NotificationViewHolder(itemView, position -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        // The type text needs a Context, which is taken from the bound row's view.
        holder.setType(notification.getTypeText(holder.itemView.getContext()));
        holder.setMessage(notification.getMessage());
        holder.setTime(notification.getTime());
        holder.setLogo(notification.getLogo());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The status doubles as the view type, so it must equal Notification.READ or NOT_READ.
        return notifications.get(position).getStatus();
    }
}

/*
 * Binds a notification row and passes taps on its item view to a ClickListener supplied by the
 * caller, as the holder's adapter position; what a tap does is left to that listener. The setters
 * fill the type, message, time and logo views when the layout has them, and the message is
 * rendered from HTML.
 */
package me.garrevio.apc.widgets.holders;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Implemented by the owner to receive the adapter position of a tapped row.
     */
    public interface ClickListener {
        void onItemClick(int position);
    }

    private ClickListener listener;

    public NotificationViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        // The item view must exist in every layout used with this holder, since the listener is
        // attached without a null check.
        itemView.findViewById(R.id.item).setOnClickListener(this);
    }

    public void setType(String type) {
        TextView tvType = (TextView) itemView.findViewById(R.id.type);
        if (tvType == null) return;
        tvType.setText(type);
    }

    public void setMessage(String message) {
        TextView tvMessage = (TextView) itemView.findViewById(R.id.message);
        if (tvMessage == null) return;
        // From API 24 the two-argument Html.fromHtml is used with flag 0, legacy mode; older
        // versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvMessage.setText(Html.fromHtml(message, 0));
        } else {
            tvMessage.setText(Html.fromHtml(message));
        }
    }

    public void setTime(String time) {
        TextView tvTime = (TextView) itemView.findViewById(R.id.time);
        if (tvTime == null) return;
        tvTime.setText(time);
    }

    public void setLogo(String url) {
        RoundedImageView logo = (RoundedImageView) itemView.findViewById(R.id.logo);
        if (logo == null) return;

        // The item view's context is used because this holder keeps no activity; the logo drawable
        // is both placeholder and error image.
        Glide.with(itemView.getContext())
                .load(url)
                .error(R.drawable.ic_photo_logo_placeholder)
                .placeholder(R.drawable.ic_photo_logo_placeholder)
                .into(logo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or is not yet laid out, and the listener receives that value as is.
                listener.onItemClick(getAdapterPosition());
                break;
        }
    }
}

/*
 * Binds one contact row of address, phone and email lines, hiding each line whose value is empty,
 * and forwards taps on those lines to a ClickListener with the row's adapter position. The setters
 * and onClick share only the item view, and the listener is fixed at construction.
 */
package me.garrevio.apc.widgets.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.garrevio.apc.R;

public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Receives every tap and must be non-null, since onClick calls it without a check.
     */
    private ClickListener listener;

    public AddressViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        // The listeners go on the line containers (address, phone, email), not on the inner *_text
        // views the setters fill, so a tap anywhere on a line counts.
        itemView.findViewById(R.id.address).setOnClickListener(this);
        itemView.findViewById(R.id.phone).setOnClickListener(this);
        itemView.findViewById(R.id.email).setOnClickListener(this);
    }

    /**
     * Looks up the text view on each call; if the layout lacks it, nothing changes, not even the
     * line's visibility. A null address throws on equals.
     */
    public void setAddress(String address) {
        TextView address_txt = (TextView) itemView.findViewById(R.id.address_text);
        if (address_txt == null) {
            return;
        }
        // An empty string hides the whole address line; any other value shows it again, which
        // matters when a recycled holder was hidden by an earlier bind.
        if (address.equals("")) {
            itemView.findViewById(R.id.address).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.address).setVisibility(View.VISIBLE);
            address_txt.setText(address);
        }
    }

    public void setPhone(String phone) {
        TextView phone_txt = (TextView) itemView.findViewById(R.id.phone_text);
        if (phone_txt == null) {
            return;
        }
        if (phone.equals("")) {
            itemView.findViewById(R.id.phone).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.phone).setVisibility(View.VISIBLE);
            phone_txt.setText(phone);
        }
    }

    public void setEmail(String email) {
        TextView email_txt = (TextView) itemView.findViewById(R.id.email_text);
        if (email_txt == null) {
            return;
        }
        if (email.equals("")) {
            itemView.findViewById(R.id.email).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.email).setVisibility(View.VISIBLE);
            email_txt.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address:
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, and that value is passed on unchanged.
                listener.onLocation(getAdapterPosition());
                break;
            case R.id.phone:
                listener.onPhone(getAdapterPosition());
                break;
            case R.id.email:
                listener.onEmail(getAdapterPosition());
                break;
        }
    }

    public interface ClickListener {
        void onLocation(int position);

        void onPhone(int position);

        void onEmail(int position);
    }
}

/*
 * Binds one ticket row and handles taps on it. The setters look up their views by id at call time
 * and skip any view the row's layout lacks, while setTicket stores the model that onClick reads. A
 * tap on the main area opens TicketActivity with the ticket's fields as extras. A tap on the
 * favorite icon flips its selected state at once and sends a change request through
 * AsyncHttpClient; an authorised, successful reply posts an EventFavorite on the default EventBus,
 * and an unauthorised reply opens ExpiredActivity with the server's message.
 */
package me.garrevio.apc.widgets.holders;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.TicketActivity;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.view.Ticket;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row holder for tickets. Clicks are only wired when the constructor gets isListener, so setTicket
 * must be called before the row can be tapped.
 */
public class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Host activity: the context for Glide, for starting screens and for the HTTP client, and the
     * source of the APC application whose preferences go into the request.
     */
    private AppCompatActivity activity;
    /**
     * Model that onClick reads; null until setTicket is called.
     */
    private Ticket ticket;

    public TicketViewHolder(View view, AppCompatActivity activity, boolean isListener) {
        super(view);
        this.activity = activity;
        // Without isListener no listener is set, and onClick is never reached for this row.
        if (!isListener) return;

        // Only the main area and the favorite icon get this listener, and onClick switches on
        // exactly these two ids.
        view.findViewById(R.id.main).setOnClickListener(this);
        view.findViewById(R.id.favorite).setOnClickListener(this);
    }

    /**
     * Stores the model without touching any view; the set* methods fill the row separately.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public void setName(String name) {
        TextView textView = (TextView) itemView.findViewById(R.id.name);
        // A layout without this view is left as it is, and the same holds for every setter below.
        if (textView == null) return;

        textView.setText(name);
    }

    public void setPrice(String price) {
        TextView textView = (TextView) itemView.findViewById(R.id.price);
        if (textView == null) return;

        textView.setText(price);
    }

    public void setFavorite(boolean isFavorite) {
        View favorite = itemView.findViewById(R.id.favorite);
        if (favorite == null) return;

        // This selected state is what onClick flips before the server has answered.
        favorite.setSelected(isFavorite);
    }

    public void setLogo(String logo) {
        RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.logo);
        if (imageView == null) return;

        // The placeholder shows while the image loads; unlike setPhoto, no error image is set.
        Glide.with(activity)
            .load(logo)
            .placeholder(R.drawable.ic_photo_logo_placeholder)
            .into(imageView);
    }

    public void setPhoto(String photo) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.photo);
        if (imageView == null) return;

        // The same drawable serves as the image both while loading and when loading fails, and the
        // image is cropped to fill the view.
        Glide.with(activity)
            .load(photo)
            .error(R.drawable.ic_placeholder_photo)
            .crossFade()
            .placeholder(R.drawable.ic_placeholder_photo)
            .centerCrop()
            .dontAnimate()
            .into(imageView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main:
                // If no ticket was set, the NullPointerException from reading it is caught and
                // printed, and nothing opens.
                try {
                    // These extra keys must match the ones TicketActivity reads; price is taken
                    // from getPriceText.
                    Intent intent = new Intent(activity, TicketActivity.class);
                    intent.putExtra("id", ticket.getId());
                    intent.putExtra("name", ticket.getName());
                    intent.putExtra("price", ticket.getPriceText());
                    intent.putExtra("logo", ticket.getLogo());
                    intent.putExtra("photo", ticket.getPhoto());
                    intent.putExtra("favorite", ticket.isFavorite());
                    activity.startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.favorite:
                // The reply names the ticket tapped, even if the row is bound to another by then.
                final int id = ticket.getId();
                // The branch follows the model's state, not the icon's: a favorite ticket is
                // removed, any other is added.
                if (ticket.isFavorite()) {
                    // The selected state flips before the request is sent. A failed request or a
                    // reply that is not JSON sets it back to the bound ticket's state.
                    view.setSelected(false);
                    // The request's last parameter is true here, the state before the tap; the
                    // else branch sends false.
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // When isAuth fails, ExpiredActivity starts with the reply's
                                // message field, or an empty string if it has none; no event is
                                // posted and the icon keeps its flipped state.
                                if (JsonUtils.isAuth(json)) {
                                    // Only a successful reply posts the change; an authorised but
                                    // unsuccessful reply leaves the icon flipped without posting
                                    // anything.
                                    if (JsonUtils.isSuccess(json)) EventBus.getDefault().post(new EventFavorite(id, false, Type.TICKETS));
                                } else {
                                    ExpiredActivity.start(activity, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.setSelected(ticket.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // The failure text is shown before the icon is reset.
                            ViewUtils.showMessage(activity, message);
                            view.setSelected(ticket.isFavorite());
                        }
                    }.execute("https://app.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), ticket.getId(), Type.TICKETS, true));
                } else {
                    // Mirrors the branch above: the icon turns selected first, and a successful
                    // reply posts an event carrying true.
                    view.setSelected(true);
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json)) EventBus.getDefault().post(new EventFavorite(id, true, Type.TICKETS));
                                } else {
                                    ExpiredActivity.start(activity, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.setSelected(ticket.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            ViewUtils.showMessage(activity, message);
                            view.setSelected(ticket.isFavorite());
                        }
                    }.execute("https://app.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), ticket.getId(), Type.TICKETS, false));
                }
                break;
        }
    }
}

/*
 * Binds one event row of a RecyclerView and handles its taps. The adapter passes the Event model
 * through setEvent and fills the visible fields through the other setters, each of which looks up
 * its view on every call and does nothing when the layout lacks it. onClick reads the stored
 * model. A tap on the main area opens EventActivity with the event's fields as Intent extras. A
 * tap on the favorite toggle flips the toggle at once, sends the change through AsyncHttpClient,
 * and on an authorized, successful reply posts an EventFavorite on the default EventBus for
 * subscribers.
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
import me.garrevio.apc.ui.activities.EventActivity;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.view.Event;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used as Glide's context, as the origin of the detail Intent, as the HTTP client's context,
     * and as the way to reach the APC application and its preferences; the cast to APC needs the
     * activity to run inside that application.
     */
    private AppCompatActivity activity;
    /**
     * Model read by onClick; set through setEvent and replaced by each later call.
     */
    private Event event;

    /**
     * With isListener false no listeners are attached and taps do nothing; with true, the main and
     * favorite views must both be in the layout, because their lookups are used without a null
     * check.
     */
    public EventViewHolder(View itemView, AppCompatActivity activity, boolean isListener) {
        super(itemView);
        this.activity = activity;
        if (!isListener) return;
        itemView.findViewById(R.id.main).setOnClickListener(this);
        itemView.findViewById(R.id.favorite).setOnClickListener(this);
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Like every setter here, it returns quietly when its view is absent, so a layout may leave
     * fields out.
     */
    public void setName(String name) {
        TextView tvName = (TextView) itemView.findViewById(R.id.name);
        if (tvName == null) return;
        tvName.setText(name);
    }

    public void setDate(String date) {
        TextView tvDate = (TextView) itemView.findViewById(R.id.date);
        if (tvDate == null) return;
        tvDate.setText(date);
    }

    /**
     * Only the toggle's selected state changes; onClick takes the next tap's direction from the
     * Event model, not from this state.
     */
    public void setFavorite(boolean favorite) {
        View v = itemView.findViewById(R.id.favorite);
        if (v == null) return;
        v.setSelected(favorite);
    }

    /**
     * Glide loads the URL asynchronously and shows the logo placeholder until it arrives.
     */
    public void setLogo(String url) {
        RoundedImageView logo = (RoundedImageView) itemView.findViewById(R.id.logo);
        if (logo == null) return;

        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.ic_photo_logo_placeholder)
                .into(logo);
    }

    /**
     * One drawable serves as both placeholder and error image, and centerCrop scales the photo to
     * fill the view, cropping the overflow.
     */
    public void setPhoto(String url) {
        ImageView photo = (ImageView) itemView.findViewById(R.id.photo);
        if (photo == null) return;

        Glide.with(activity)
                .load(url)
                .error(R.drawable.ic_placeholder_photo)
                .crossFade()
                .placeholder(R.drawable.ic_placeholder_photo)
                .centerCrop()
                .dontAnimate()
                .into(photo);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.main:
                try {
                    Intent intent = new Intent(activity, EventActivity.class);
                    intent.putExtra("id", event.getId());
                    intent.putExtra("name", event.getName());
                    intent.putExtra("date", event.getDate());
                    intent.putExtra("start", event.getStart());
                    intent.putExtra("end", event.getEnd());
                    intent.putExtra("photo", event.getPhoto());
                    intent.putExtra("favorite", event.isFavorite());
                    activity.startActivity(intent);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;
            case R.id.favorite:
                // The reply names the event tapped, even if the row is bound to another by then.
                final int id = event.getId();
                // The request direction follows the model's flag, and the toggle flips before any
                // reply; nothing in this holder updates the Event, so its flag, which is also the
                // value restored on error, keeps the state from before the tap.
                if (event.isFavorite()) {
                    v.setSelected(false);
                    // Removing: favoriteToParams receives the app preferences, the event id,
                    // Type.EVENTS and true, the flag as it was before the tap.
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // An unauthorized reply opens ExpiredActivity with the reply's
                                // message, or an empty string when optString finds none, whatever
                                // the success flag; an authorized reply that is not a success
                                // posts nothing.
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json))
                                        EventBus.getDefault().post(new EventFavorite(id, false, Type.EVENTS));
                                } else
                                    ExpiredActivity.start(activity, json.optString("message"));
                            } catch (JSONException e) {
                                // A reply that is not JSON is logged, and the toggle shows the bound
                                // event's state again.
                                e.printStackTrace();
                                v.setSelected(event.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // On network failure the message is shown, and the toggle shows the
                            // bound event's state again.
                            ViewUtils.showMessage(activity, message);
                            v.setSelected(event.isFavorite());
                        }
                    }.execute("https://new.sportsclub.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), event.getId(), Type.EVENTS, true));
                } else {
                    // Adding mirrors removal: the toggle is selected first, favoriteToParams gets
                    // false, and an authorized, successful reply posts an EventFavorite with true.
                    v.setSelected(true);
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json))
                                        EventBus.getDefault().post(new EventFavorite(id, true, Type.EVENTS));
                                } else
                                    ExpiredActivity.start(activity, json.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                v.setSelected(event.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            ViewUtils.showMessage(activity, message);
                            v.setSelected(event.isFavorite());
                        }
                    }.execute("https://new.sportsclub.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), event.getId(), Type.EVENTS, false));
                }
                break;
        }
    }
}

/*
 * Binds one sport row of a RecyclerView and handles its taps. setSport stores the model that
 * onClick reads, and the other setters write the name, address, favorite state, logo and photo
 * into the views the layout has. A main-area tap opens SportsActivity with the sport's id, name,
 * photo and favorite flag. A favorite tap flips the toggle right away, sends the change through
 * AsyncHttpClient with Type.SPORTS, and on an authorized, successful reply posts an EventFavorite
 * on the default EventBus. An unauthorized reply opens ExpiredActivity.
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
import me.garrevio.apc.ui.activities.SportsActivity;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.view.Sport;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Serves Glide, the detail Intent, the HTTP client, and the cast to APC for the stored
     * preferences.
     */
    private AppCompatActivity activity;
    /**
     * Model for tap handling; each call to setSport replaces it.
     */
    private Sport sport;

    /**
     * isListener false leaves taps unhandled; true needs both the main and favorite views present,
     * since neither lookup is null-checked.
     */
    public SportViewHolder(View itemView, AppCompatActivity activity, boolean isListener) {
        super(itemView);
        this.activity = activity;
        if (!isListener) return;
        itemView.findViewById(R.id.main).setOnClickListener(this);
        itemView.findViewById(R.id.favorite).setOnClickListener(this);
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public void setName(String name) {
        TextView tvName = (TextView) itemView.findViewById(R.id.name);
        if (tvName == null) return;
        tvName.setText(name);
    }

    /**
     * An empty address hides the view with GONE so it takes no space, and any other text makes it
     * visible; a null address throws NullPointerException at equals.
     */
    public void setAddress(String address) {
        TextView tvAddress = (TextView) itemView.findViewById(R.id.address);
        if (tvAddress == null) return;

        // Visibility is set in both branches because a row may be bound again: a view hidden for
        // one empty address must be shown again for the next non-empty one.
        if(address.equals("")) tvAddress.setVisibility(View.GONE);
        else tvAddress.setVisibility(View.VISIBLE);

        tvAddress.setText(address);
    }

    /**
     * Only the toggle's selected state is set; onClick reads the direction from the Sport model.
     */
    public void setFavorite(boolean favorite) {
        View v = itemView.findViewById(R.id.favorite);
        if (v == null) return;
        v.setSelected(favorite);
    }

    /**
     * Glide fills the logo asynchronously, with the logo placeholder shown until then.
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
     * The placeholder doubles as error image; centerCrop scales the photo to cover the view and
     * crops the excess.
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
                        Intent intent = new Intent(activity, SportsActivity.class);
                        intent.putExtra("id", sport.getId());
                        intent.putExtra("name", sport.getName());
                        intent.putExtra("photo", sport.getPhoto());
                        intent.putExtra("favorite", sport.isFavorite());
                        activity.startActivity(intent);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                break;
            case R.id.favorite:
                // The reply names the sport tapped, even if the row is bound to another by then.
                final int id = sport.getId();
                // Direction comes from the model's flag, and the toggle is flipped before the
                // reply; the model is not changed in this holder, so on error the toggle returns
                // to the state before the tap.
                if (sport.isFavorite()) {
                    v.setSelected(false);
                    // Removal: the parameters carry the preferences, the sport id, Type.SPORTS and
                    // true, the flag before the tap.
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // If isAuth fails, ExpiredActivity opens with the message, or with
                                // an empty string when the reply has none; an authorized reply
                                // without success posts nothing.
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json))
                                        EventBus.getDefault().post(new EventFavorite(id, false, Type.SPORTS));
                                } else
                                    ExpiredActivity.start(activity, json.optString("message"));
                            } catch (JSONException e) {
                                // A reply that is not JSON is logged, and the toggle shows the bound
                                // sport's state again.
                                e.printStackTrace();
                                v.setSelected(sport.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // On network failure the message is shown, and the toggle shows the
                            // bound sport's state again.
                            ViewUtils.showMessage(activity, message);
                            v.setSelected(sport.isFavorite());
                        }
                    }.execute("https://new.sportsclub.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), sport.getId(), Type.SPORTS, true));
                } else {
                    // Adding: the toggle is selected first, favoriteToParams gets false, and
                    // success posts an EventFavorite with true.
                    v.setSelected(true);
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json))
                                        EventBus.getDefault().post(new EventFavorite(id, true, Type.SPORTS));
                                } else
                                    ExpiredActivity.start(activity, json.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                v.setSelected(sport.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            ViewUtils.showMessage(activity, message);
                            v.setSelected(sport.isFavorite());
                        }
                    }.execute("https://new.sportsclub.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), sport.getId(), Type.SPORTS, false));
                }
                break;
        }
    }
}

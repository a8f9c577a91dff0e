/*
 * Binds one club card with its name, address, availability badge, partner tier label, favorite
 * toggle, logo and photo, and handles taps on the card and its favorite button. setClub must be
 * called before any tap, since onClick reads the Club field. A tap on the card opens ClubActivity
 * with the club's fields as extras; a tap on favorite flips the button's selection at once, sends
 * the change to the server, and on an authorized success broadcasts an EventFavorite over
 * EventBus, restoring the selection from the Club on failure. With clickable false no listeners
 * are attached, so the card only displays.
 */
package me.garrevio.apc.widgets.holders;

import android.content.Intent;
import android.graphics.Color;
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
import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.view.Club;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Read at tap time, not bind time, so a tap acts on whatever club the holder is bound to when
     * it happens.
     */
    private Club club;
    /**
     * Serves as Glide's lifecycle scope, starts activities, and reaches the APC application's
     * preferences for request parameters.
     */
    private AppCompatActivity activity;

    public ClubViewHolder(View itemView, AppCompatActivity activity, boolean clickable) {
        super(itemView);
        this.activity = activity;
        if (!clickable) {
            return;
        }
        itemView.findViewById(R.id.main).setOnClickListener(this);
        itemView.findViewById(R.id.favorite).setOnClickListener(this);
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public void setName(String name) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        if (nameView == null) {
            return;
        }
        nameView.setText(name);
    }

    public void setAddress(String address) {
        TextView addressView = (TextView) itemView.findViewById(R.id.address);
        if (addressView == null) {
            return;
        }
        // An empty address hides the view; a non-empty one shows it again after a recycled hide. A
        // null address throws on equals.
        if (address.equals("")) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
        }
        addressView.setText(address);
    }

    public void setProbability(String probability) {
        TextView availableView = (TextView) itemView.findViewById(R.id.available);
        if (availableView == null) {
            return;
        }
        // Matches G, Y or R in either case and shows the uppercase letter on a green, yellow or
        // red badge; any other value leaves the badge as the previous bind left it. A null value
        // throws, as any String switch does.
        switch (probability) {
            case "G":
            case "g":
                availableView.setText("G");
                availableView.setBackgroundResource(R.drawable.bg_club_green);
                break;
            case "Y":
            case "y":
                availableView.setText("Y");
                availableView.setBackgroundResource(R.drawable.bg_club_yellow);
                break;
            case "R":
            case "r":
                availableView.setText("R");
                availableView.setBackgroundResource(R.drawable.bg_club_red);
                break;
        }
    }

    public void setFeatured(String featured) {
        TextView featuredView = (TextView) itemView.findViewById(R.id.featured);
        if (featuredView == null) {
            return;
        }
        // Made visible first so a label hidden by an earlier bind comes back; only the default
        // branch hides it again.
        featuredView.setVisibility(View.VISIBLE);
        // Tier names must match exactly in lowercase: "Gold" falls to default and hides the label.
        switch (featured) {
            case "gold":
                featuredView.setText(R.string.gold_partner);
                featuredView.setBackgroundResource(R.color.colorGold);
                featuredView.setTextColor(Color.rgb(121, 78, 11));
                break;
            case "silver":
                featuredView.setText(R.string.silver_partner);
                featuredView.setBackgroundResource(R.color.colorSilver);
                featuredView.setTextColor(Color.rgb(77, 86, 98));
                break;
            case "corporate":
                featuredView.setText(R.string.corporate_partner);
                featuredView.setBackgroundResource(R.color.colorCorporate);
                featuredView.setTextColor(Color.rgb(255, 255, 255));
                break;
            case "valued":
                featuredView.setText(R.string.valued_partner);
                featuredView.setBackgroundResource(R.color.colorValued);
                featuredView.setTextColor(Color.rgb(255, 204, 0));
                break;
            default:
                featuredView.setVisibility(View.GONE);
        }
    }

    public void setFavorite(boolean favorite) {
        View favoriteView = itemView.findViewById(R.id.favorite);
        if (favoriteView == null) {
            return;
        }
        // The selection state drives how the favorite icon looks.
        favoriteView.setSelected(favorite);
    }

    public void setLogo(String uri) {
        RoundedImageView logoView = (RoundedImageView) itemView.findViewById(R.id.logo);
        if (logoView == null) {
            return;
        }
        // The logo sets only a loading placeholder; the photo below also sets an error image and
        // center-crops.
        Glide.with(activity)
                .load(uri)
                .placeholder(R.drawable.ic_photo_logo_placeholder)
                .into(logoView);
    }

    public void setPhoto(String uri) {
        ImageView photoView = (ImageView) itemView.findViewById(R.id.photo);
        if (photoView == null) {
            return;
        }
        Glide.with(activity)
                .load(uri)
                .error(R.drawable.ic_placeholder_photo)
                .crossFade()
                .placeholder(R.drawable.ic_placeholder_photo)
                .centerCrop()
                .dontAnimate()
                .into(photoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main:
                // Any NullPointerException while building the intent, such as from an unbound
                // club, is printed and the tap then does nothing.
                try {
                    Intent intent = new Intent(activity, ClubActivity.class);
                    // Extras are keyed by these string names for ClubActivity to read back; the
                    // tier goes under "feature".
                    intent.putExtra("id", club.getId());
                    intent.putExtra("name", club.getName());
                    intent.putExtra("probability", club.getProbability());
                    intent.putExtra("logo", club.getLogo());
                    intent.putExtra("photo", club.getPhoto());
                    intent.putExtra("favorite", club.isFavorite());
                    intent.putExtra("feature", club.getFeatured());
                    activity.startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.favorite:
                // The reply names the club tapped, even if the row is bound to another by then.
                final int id = club.getId();
                // The selection flips before the request is sent, so the button responds at once;
                // failures restore it afterwards.
                if (club.isFavorite()) {
                    v.setSelected(false);
                    // favoriteToParams gets the club's current favorite state as its last argument
                    // (true in this branch, false in the other), with the club's id and the CLUBS
                    // type.
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int code) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // When isAuth is false the expired screen opens with the server's
                                // message, and the button keeps its new selection.
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        // Only an authorized, successful reply broadcasts the
                                        // change; the Club object itself is not changed here.
                                        EventBus.getDefault().post(new EventFavorite(id, false, Type.CLUBS));
                                    }
                                } else {
                                    ExpiredActivity.start(activity, object.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The restore reads the club at callback time, so it reflects the
                                // holder's current binding, which may differ from the club tapped.
                                v.setSelected(club.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // On a failed request the error text is shown and the selection is
                            // restored from the club's stored flag.
                            ViewUtils.showMessage(activity, error);
                            v.setSelected(club.isFavorite());
                        }
                    }.execute("https://api.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), club.getId(), Type.CLUBS, true));
                } else {
                    // Adding follows the same flow as removal, with the selection set to true and
                    // an event carrying true.
                    v.setSelected(true);
                    new AsyncHttpClient(activity) {
                        @Override
                        public void onSuccess(String response, int code) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        EventBus.getDefault().post(new EventFavorite(id, true, Type.CLUBS));
                                    }
                                } else {
                                    ExpiredActivity.start(activity, object.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                v.setSelected(club.isFavorite());
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ViewUtils.showMessage(activity, error);
                            v.setSelected(club.isFavorite());
                        }
                    }.execute("https://api.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(((APC) activity.getApplication()).getPreferences(), club.getId(), Type.CLUBS, false));
                }
                break;
        }
    }
}

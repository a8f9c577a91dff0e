/*
 * Builds a small map info window for a special offer, filled from a Bundle holding its id,
 * duration, name, address, photo, contact details and coordinates. Two factories fill that Bundle,
 * either from the offer's own location or from a given location, and only the first makes the
 * whole card clickable. onViewCreated greys out the phone, email and map icons whose data is empty
 * or zero and wires the rest to onClick. onClick dismisses the window through the listener, then
 * dials, mails, opens the map or reports the card click, posting a click record for phone and
 * email taps.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.SpecialOffer;

public class SpecialOfferInfoWindow extends InfoWindow implements View.OnClickListener {
    /**
     * Arguments cached in onCreate; onViewCreated and onClick read every value from it.
     */
    private Bundle bundle;

    private SharedPreferences prefs;

    /**
     * Offer id as text, used as the id in the click-recording parameters.
     */
    private String id;

    /**
     * Takes the address and contacts from the model's own location and sets "listener" to true, so
     * tapping the card body reports the offer id back.
     */
    public static SpecialOfferInfoWindow newInstance(SpecialOffer model, OnClickListener listener) {
        SpecialOfferInfoWindow infoWindow = new SpecialOfferInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", model.getId());
        bundle.putString("duration", model.getDuration());
        bundle.putString("name", model.getName());
        bundle.putString("address", model.getAddress());
        bundle.putString("photo", model.getPhoto());
        bundle.putString("email", model.getLocation().getEmail());
        bundle.putString("phone", model.getLocation().getPhone());
        bundle.putDouble("latitude", model.getLocation().getLatitude());
        bundle.putDouble("longitude", model.getLocation().getLongitude());
        bundle.putBoolean("listener", true);
        infoWindow.setArguments(bundle);
        infoWindow.setListener(listener);
        return infoWindow;
    }

    /**
     * Takes the address, contacts and coordinates from the given location instead of the model's,
     * and sets "listener" to false so the card body does not react to taps.
     */
    public static SpecialOfferInfoWindow newInstance(SpecialOffer model, Location location, OnClickListener listener) {
        SpecialOfferInfoWindow infoWindow = new SpecialOfferInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", model.getId());
        bundle.putString("duration", model.getDuration());
        bundle.putString("name", model.getName());
        bundle.putString("address", location.getAddress());
        bundle.putString("photo", model.getPhoto());
        bundle.putString("email", location.getEmail());
        bundle.putString("phone", location.getPhone());
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        bundle.putBoolean("listener", false);
        infoWindow.setArguments(bundle);
        infoWindow.setListener(listener);
        return infoWindow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = ((APC) getActivity().getApplication()).getPreferences();
        bundle = getArguments();
        // The int id is converted once here for the click parameters; for example, 42 becomes
        // "42".
        id = String.valueOf(bundle.getInt("id"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window_in_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card body gets a click handler only when the factory set the flag.
        if (bundle.getBoolean("listener")) {
            view.findViewById(R.id.main).setOnClickListener(this);
        }

        // An empty phone swaps the icon for a grey one and leaves it without a click handler, so
        // there is nothing to dial.
        if (bundle.getString("phone").equals("")) {
            ((ImageView) view.findViewById(R.id.phone))
                    .setImageResource(R.drawable.ic_details_phone_grey);
        } else {
            view.findViewById(R.id.phone).setOnClickListener(this);
        }

        if (bundle.getString("email").equals("")) {
            ((ImageView) view.findViewById(R.id.email))
                    .setImageResource(R.drawable.ic_details_email_grey);
        } else {
            view.findViewById(R.id.email).setOnClickListener(this);
        }

        // Coordinates of exactly 0 for both latitude and longitude count as no location; a single
        // zero coordinate still enables the map button.
        if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0) {
            ((ImageView) view.findViewById(R.id.on_map))
                    .setImageResource(R.drawable.ic_details_on_map_grey);
        } else {
            view.findViewById(R.id.on_map).setOnClickListener(this);
        }

        TextView duration = (TextView) view.findViewById(R.id.discountOrDuration);
        duration.setVisibility(View.VISIBLE);
        // The duration view is always shown, and its text is empty when the key is absent.
        duration.setText(bundle.getString("duration", ""));

        ((TextView) view.findViewById(R.id.name))
                .setText(bundle.getString("name"));
        ((TextView) view.findViewById(R.id.address))
                .setText(bundle.getString("address"));

        RoundedImageView logo = (RoundedImageView) view.findViewById(R.id.logo);
        // The photo string is loaded into the rounded logo with Glide.
        Glide.with(getActivity()).load(bundle.getString("photo")).into(logo);
    }

    @Override
    public void onClick(View view) {
        // The window is dismissed through the listener before the tapped action runs.
        if (getListener() != null) getListener().onDismiss(this);
        // One request object is prepared for all branches, but only the email and phone branches
        // execute it. Its callbacks are empty, so the result of a click record is ignored.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int code) {
            }

            @Override
            public void onFailed(String err) {
            }
        };
        switch (view.getId()) {
            case R.id.email:
                String email = bundle.getString("email");
                // Semicolons are checked before commas, so "a@x;b@y,c@z" splits into "a@x" and
                // "b@y,c@z". A value with neither separator is passed as a single address.
                if (email.contains(";")) {
                    String[] emails = email.split(";");
                    ViewUtils.email(getActivity(), emails);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_EMAIL));
                } else if (email.contains(",")) {
                    String[] emails = email.split(",");
                    ViewUtils.email(getActivity(), emails);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_EMAIL));
                } else {
                    ViewUtils.email(getActivity(), email);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_EMAIL));
                }
                break;
            case R.id.main:
                // Reports the offer id to the listener; this branch is reached only when the card
                // body was registered.
                if (getListener() != null) getListener().onInfoWindowClick(bundle.getInt("id"));
                break;
            case R.id.on_map:
                double latitude = bundle.getDouble("latitude");
                double longitude = bundle.getDouble("longitude");
                // The coordinates are joined as "latitude,longitude" and passed with the offer
                // name; for example, 41.3 and 69.2 give "41.3,69.2".
                ViewUtils.onLocation(getActivity(),
                        bundle.getString("name"), latitude + "," + longitude);
                break;
            case R.id.phone:
                String phone = bundle.getString("phone");
                // Phone numbers are split the same way as email: on semicolons first, then on
                // commas, otherwise kept as one number.
                if (phone.contains(";")) {
                    String[] phones = phone.split(";");
                    ViewUtils.dial(getActivity(), phones);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_PHONE));
                } else if (phone.contains(",")) {
                    String[] phones = phone.split(",");
                    ViewUtils.dial(getActivity(), phones);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_PHONE));
                } else {
                    ViewUtils.dial(getActivity(), phone);
                    asyncHttpClient.execute("https://backend.example/api/v2/clicks/save_click",
                            ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_PHONE));
                }
                break;
        }
    }
}

/*
 * A map popup card for one deal, showing its name, discount, address and logo, with phone, email
 * and map icons. Two factories fill the argument bundle from either the deal's own location or a
 * location passed in. The first one also makes the whole card clickable. `onCreate` caches the
 * bundle and id, and `onViewCreated` greys out any icon whose data is empty. `onClick` always
 * dismisses through the listener first, then dials, emails or opens the map. Phone and email taps
 * also post a click record.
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
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Location;

public class DealInfoWindow extends InfoWindow implements View.OnClickListener {
    /**
     * This holds the cached arguments that `onViewCreated` and `onClick` read.
     */
    private Bundle bundle;
    private SharedPreferences prefs;
    /**
     * The deal id as text, used in click records. If no id was stored, `getInt` yields 0, which
     * gives "0".
     */
    private String id;

    /**
     * The address comes from the deal, and contact details and coordinates come from
     * `deal.getLocation()`. "listener" is true, so tapping the card body reports the deal id.
     */
    public static DealInfoWindow newInstance(Deal deal, InfoWindow.OnClickListener listener) {
        DealInfoWindow dealInfoWindow = new DealInfoWindow();
        Bundle b = new Bundle();

        b.putInt("id", deal.getId());
        b.putInt("discount", deal.getDiscount());
        b.putString("name", deal.getName());
        b.putString("address", deal.getAddress());
        b.putString("photo", deal.getLogo());
        b.putString("email", deal.getLocation().getEmail());
        b.putString("phone", deal.getLocation().getPhone());
        b.putDouble("latitude", deal.getLocation().getLatitude());
        b.putDouble("longitude", deal.getLocation().getLongitude());
        b.putBoolean("listener", true);

        dealInfoWindow.setArguments(b);
        dealInfoWindow.setListener(listener);

        return dealInfoWindow;
    }

    /**
     * Everything except the id, discount, name and logo comes from the given location. "listener"
     * is false, so only the icons react to taps.
     */
    public static DealInfoWindow newInstance(Deal deal, Location location, InfoWindow.OnClickListener listener) {
        DealInfoWindow dealInfoWindow = new DealInfoWindow();
        Bundle b = new Bundle();

        b.putInt("id", deal.getId());
        b.putInt("discount", deal.getDiscount());
        b.putString("name", deal.getName());
        b.putString("address", location.getAddress());
        b.putString("photo", deal.getLogo());
        b.putString("email", location.getEmail());
        b.putString("phone", location.getPhone());
        b.putDouble("latitude", location.getLatitude());
        b.putDouble("longitude", location.getLongitude());
        b.putBoolean("listener", false);

        dealInfoWindow.setArguments(b);
        dealInfoWindow.setListener(listener);

        return dealInfoWindow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = ((APC) getActivity().getApplication()).getPreferences();

        bundle = getArguments();
        id = String.valueOf(bundle.getInt("id"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window_in_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (bundle.getBoolean("listener")) {
            view.findViewById(R.id.main).setOnClickListener(this);
        }

        // An empty phone gets a grey icon and no click listener, so tapping it does nothing. Email
        // works the same way below.
        if (bundle.getString("phone").equals("")) {
            ((ImageView) view.findViewById(R.id.phone)).setImageResource(R.drawable.ic_details_phone_grey);
        } else {
            view.findViewById(R.id.phone).setOnClickListener(this);
        }

        if (bundle.getString("email").equals("")) {
            ((ImageView) view.findViewById(R.id.email)).setImageResource(R.drawable.ic_details_email_grey);
        } else {
            view.findViewById(R.id.email).setOnClickListener(this);
        }

        // Coordinates count as absent only when both are exactly 0.0; a single zero still enables
        // the map icon.
        if (bundle.getDouble("latitude") == 0.0 && bundle.getDouble("longitude") == 0.0) {
            ((ImageView) view.findViewById(R.id.on_map)).setImageResource(R.drawable.ic_details_on_map_grey);
        } else {
            view.findViewById(R.id.on_map).setOnClickListener(this);
        }

        TextView discount = (TextView) view.findViewById(R.id.discountOrDuration);

        discount.setVisibility(View.VISIBLE);
        // For example, a discount of 15 is shown as "15%".
        discount.setText(bundle.getInt("discount") + "%");

        ((TextView) view.findViewById(R.id.name)).setText(bundle.getString("name"));
        ((TextView) view.findViewById(R.id.address)).setText(bundle.getString("address", ""));

        RoundedImageView logo = (RoundedImageView) view.findViewById(R.id.logo);
        // Glide loads the logo URL from the bundle into the rounded image.
        Glide.with(getActivity()).load(bundle.getString("photo")).into(logo);
    }

    @Override
    public void onClick(View v) {
        // The window is dismissed before any action is taken, whichever view was tapped.
        if (getListener() != null) getListener().onDismiss(this);

        // A client is built on every click, but only the phone and email branches execute it. Both
        // callbacks are empty, so the result is ignored.
        AsyncHttpClient client = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int statusCode) {

            }

            @Override
            public void onFailed(String data) {

            }
        };
        String[] phones;
        String[] emails;
        switch (v.getId()) {
            case R.id.main:

                if (getListener() != null) getListener().onInfoWindowClick(bundle.getInt("id"));

                break;

            case R.id.phone:

                String phone = bundle.getString("phone");

                // ";" is checked first, so "111;222,333" splits into "111" and "222,333". A comma
                // split is used only when there is no semicolon. Each branch records a
                // `DEAL_PHONE` click.
                if (phone.contains(";")) {
                    phones = phone.split(";");
                    ViewUtils.dial(getActivity(), phones);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_PHONE));
                } else if (phone.contains(",")) {
                    phones = phone.split(",");
                    ViewUtils.dial(getActivity(), phones);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_PHONE));
                } else {
                    ViewUtils.dial(getActivity(), phone);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_PHONE));
                }

                break;

            case R.id.email:

                String email = bundle.getString("email");

                // This uses the same separator order as phones, and each branch records a
                // `DEAL_EMAIL` click.
                if (email.contains(";")) {
                    emails = email.split(";");
                    ViewUtils.email(getActivity(), emails);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_EMAIL));
                } else if (email.contains(",")) {
                    emails = email.split(",");
                    ViewUtils.email(getActivity(), emails);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_EMAIL));
                } else {
                    ViewUtils.email(getActivity(), email);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_EMAIL));
                }

                break;

            case R.id.on_map:

                // The coordinates are joined as text: 41.3 and 69.25 become "41.3,69.25". No click
                // is recorded for map taps.
                ViewUtils.onLocation(getActivity(),
                        bundle.getString("name"),
                        bundle.getDouble("latitude") + "," + bundle.getDouble("longitude")
                );

                break;
        }
    }
}

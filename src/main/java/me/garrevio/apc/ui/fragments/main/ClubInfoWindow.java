/*
 * A small map info window for one club. Both factories copy the club's name and logo plus contact
 * and coordinate data into the arguments. The first factory takes the contact data from the club's
 * own location and makes the whole window clickable. The second takes it from a given location and
 * leaves the window body inert. onViewCreated greys out the phone, e-mail and map icons that have
 * no data and attaches listeners only to the rest. onClick first tells the listener to dismiss,
 * then dials, e-mails, reports the click, forwards the club id, or opens the coordinates.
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
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Location;

public class ClubInfoWindow extends InfoWindow implements View.OnClickListener {

    /**
     * Loaded in onCreate and used only to build click-report parameters.
     */
    private SharedPreferences prefs;
    /**
     * Cached arguments, read by both onViewCreated and onClick.
     */
    private Bundle bundle;
    /**
     * The club id as text, computed once in onCreate for the click reports.
     */
    private String id;

    public static ClubInfoWindow newInstance(Club club, InfoWindow.OnClickListener listener) {
        ClubInfoWindow infoWindow = new ClubInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", club.getId());
        bundle.putString("name", club.getName());
        bundle.putString("address", club.getAddress());
        bundle.putString("photo", club.getLogo());
        bundle.putString("email", club.getLocation().getEmail());
        bundle.putString("phone", club.getLocation().getPhone());
        bundle.putDouble("latitude", club.getLocation().getLatitude());
        bundle.putDouble("longitude", club.getLocation().getLongitude());
        // A true flag makes the window body clickable, which leads to onInfoWindowClick with the
        // club id.
        bundle.putBoolean("listener", true);
        infoWindow.setArguments(bundle);
        infoWindow.setListener(listener);
        return infoWindow;
    }

    public static ClubInfoWindow newInstance(Club club, Location location, InfoWindow.OnClickListener listener) {
        ClubInfoWindow infoWindow = new ClubInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", club.getId());
        bundle.putString("name", club.getName());
        // In this variant the address and contact data come from the chosen location rather than
        // from the club.
        bundle.putString("address", location.getAddress());
        bundle.putString("photo", club.getLogo());
        bundle.putString("email", location.getEmail());
        bundle.putString("phone", location.getPhone());
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        // A false flag leaves the window body without a listener, so only the icon actions
        // respond.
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
        id = String.valueOf(bundle.getInt("id"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window_in_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (bundle.getBoolean("listener")) view.findViewById(R.id.main).setOnClickListener(this);
        // An empty phone greys the icon and attaches no listener, so tapping it does nothing.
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
        // Only a point where both coordinates are exactly 0 counts as having no location. A point
        // with just one zero coordinate still gets a listener.
        if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0) {
            ((ImageView) view.findViewById(R.id.on_map)).setImageResource(R.drawable.ic_details_on_map_grey);
        } else {
            view.findViewById(R.id.on_map).setOnClickListener(this);
        }
        ((TextView) view.findViewById(R.id.name)).setText(bundle.getString("name"));
        ((TextView) view.findViewById(R.id.address)).setText(bundle.getString("address"));
        RoundedImageView image = (RoundedImageView) view.findViewById(R.id.logo);
        Glide.with(getActivity()).load(bundle.getString("photo")).into(image);
    }

    @Override
    public void onClick(View view) {
        // The dismiss callback fires first for every clicked view, before that view's own action.
        if (getListener() != null) getListener().onDismiss(this);
        // Used to report phone and e-mail clicks; the response is ignored
        AsyncHttpClient httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int responseCode) {
            }

            @Override
            public void onFailed(String errorString) {
            }
        };
        switch (view.getId()) {
            case R.id.phone:
                String phone = bundle.getString("phone");
                // The semicolon is checked before the comma. For example, "a;b,c" splits into "a"
                // and "b,c", and the comma stays inside the second entry.
                if (phone.contains(";")) {
                    String[] phones = phone.split(";");
                    ViewUtils.dial(getActivity(), phones);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_PHONE));
                } else if (phone.contains(",")) {
                    String[] phones = phone.split(",");
                    ViewUtils.dial(getActivity(), phones);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_PHONE));
                } else {
                    // With no separator, the whole string is dialed as one number.
                    ViewUtils.dial(getActivity(), phone);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_PHONE));
                }
                break;
            case R.id.email:
                String email = bundle.getString("email");
                // Same separator order as for phones: a semicolon wins over a comma.
                if (email.contains(";")) {
                    String[] emails = email.split(";");
                    ViewUtils.email(getActivity(), emails);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_EMAIL));
                } else if (email.contains(",")) {
                    String[] emails = email.split(",");
                    ViewUtils.email(getActivity(), emails);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_EMAIL));
                } else {
                    ViewUtils.email(getActivity(), email);
                    httpClient.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_EMAIL));
                }
                break;
            // Reachable only from the first factory, because only there was the body given a
            // listener.
            case R.id.main:
                if (getListener() != null) getListener().onInfoWindowClick(bundle.getInt("id"));
                break;
            case R.id.on_map:
                String name = bundle.getString("name");
                double latitude = bundle.getDouble("latitude");
                double longitude = bundle.getDouble("longitude");
                // The coordinates are joined as text. For example, 41.3 and 69.2 become
                // "41.3,69.2", which is passed along with the club name.
                ViewUtils.onLocation(getActivity(), name, latitude + "," + longitude);
                break;
        }
    }
}

/*
 * Builds a small map info card for a news item and handles its action buttons. Both factories copy
 * the item's id, name, date and photo, plus one location's address, e-mail, phone and coordinates,
 * into the arguments. They differ only in where the location comes from and in whether the card
 * body is clickable. onCreate caches the arguments, the preferences and the id as text.
 * onViewCreated greys out each action that has no data and wires only the active ones to onClick.
 * onClick dismisses the card through the listener, then dials, composes an e-mail or opens the
 * map, and reports phone and e-mail taps to the server.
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
import me.garrevio.apc.widgets.view.News;

public class NewsInfoWindow extends InfoWindow implements View.OnClickListener {

  /**
   * Taken from the APC application object and passed to ParamsUtils when click reports are built.
   */
  private SharedPreferences prefs;
  private Bundle bundle;
  /**
   * The news id as text, the form the click-report parameters take; the int form stays in bundle
   * for onInfoWindowClick.
   */
  private String id;

  /**
   * Uses the item's own location and sets listener to true, so a tap on the card body reaches
   * onInfoWindowClick.
   */
  public static NewsInfoWindow newInstance(News news, OnClickListener listener) {
    NewsInfoWindow info = new NewsInfoWindow();
    Bundle bundle = new Bundle();
    bundle.putInt("id", news.getId());
    bundle.putString("name", news.getName());
    bundle.putString("date", news.getDate());
    bundle.putString("photo", news.getPhoto());
    bundle.putString("address", news.getLocation().getAddress());
    bundle.putString("email", news.getLocation().getEmail());
    bundle.putString("phone", news.getLocation().getPhone());
    bundle.putDouble("latitude", news.getLocation().getLatitude());
    bundle.putDouble("longitude", news.getLocation().getLongitude());
    bundle.putBoolean("listener", true);
    info.setArguments(bundle);
    info.setListener(listener);
    return info;
  }

  /**
   * Takes the location separately and sets listener to false, so the card body is not clickable
   * while the action buttons still work.
   */
  public static NewsInfoWindow newInstance(News news, Location location, OnClickListener listener) {
    NewsInfoWindow info = new NewsInfoWindow();
    Bundle bundle = new Bundle();
    bundle.putInt("id", news.getId());
    bundle.putString("name", news.getName());
    bundle.putString("date", news.getDate());
    bundle.putString("photo", news.getPhoto());
    bundle.putString("address", location.getAddress());
    bundle.putString("email", location.getEmail());
    bundle.putString("phone", location.getPhone());
    bundle.putDouble("latitude", location.getLatitude());
    bundle.putDouble("longitude", location.getLongitude());
    bundle.putBoolean("listener", false);
    info.setArguments(bundle);
    info.setListener(listener);
    return info;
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

    // An empty phone greys the icon and attaches no listener, so the phone case in onClick runs
    // only when a number exists; the e-mail and map checks below work the same way.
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

    // The location counts as absent only when both coordinates are exactly 0; a point with a
    // single zero coordinate still enables the map button.
    if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0) {
      ((ImageView) view.findViewById(R.id.on_map)).setImageResource(R.drawable.ic_details_on_map_grey);
    } else {
      view.findViewById(R.id.on_map).setOnClickListener(this);
    }

    TextView news_date = (TextView) view.findViewById(R.id.discountOrDuration);
    news_date.setVisibility(View.VISIBLE);
    // The date is placed into the formatted_news_date string resource, and a missing date leaves
    // an empty value inside that format.
    news_date.setText(getString(R.string.formatted_news_date, bundle.getString("date", "")));

    TextView name = (TextView) view.findViewById(R.id.name);
    name.setText(bundle.getString("name"));

    TextView address = (TextView) view.findViewById(R.id.address);
    address.setText(bundle.getString("address"));

    RoundedImageView logo = (RoundedImageView) view.findViewById(R.id.logo);

    Glide.with(getActivity()).load(bundle.getString("photo")).into(logo);
  }

  @Override
  public void onClick(View v) {
    // Every tap closes the card before its action runs.
    if (getListener() != null) {
      getListener().onDismiss(this);
    }

    // Both callbacks are empty, so the click report is sent without acting on its response or its
    // failure.
    AsyncHttpClient httpClient = new AsyncHttpClient(getActivity()) {
      @Override
      public void onSuccess(String response, int code) {
      }

      @Override
      public void onFailed(String response) {
      }
    };

    switch (v.getId()) {
      case R.id.main:
        // Passes the int id from the arguments, not the cached text form.
        if (getListener() != null)
          getListener().onInfoWindowClick(bundle.getInt("id"));
        break;
      case R.id.phone:
        String phone = bundle.getString("phone");

        // A semicolon is checked before a comma. For "111;222,333" the split gives "111" and
        // "222,333", so the comma inside the second part is kept. The click is reported in all
        // three branches.
        if (phone.contains(";")) {
          String[] numbers = phone.split(";");
          ViewUtils.dial(getActivity(), numbers);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_PHONE));
        } else if (phone.contains(",")) {
          String[] numbers = phone.split(",");
          ViewUtils.dial(getActivity(), numbers);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_PHONE));
        } else {
          ViewUtils.dial(getActivity(), phone);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_PHONE));
        }
        break;
      case R.id.email:
        String email = bundle.getString("email");

        // The same separator order applies to e-mail addresses, and the click is reported as
        // NEWS_EMAIL in each branch.
        if (email.contains(";")) {
          String[] mails = email.split(";");
          ViewUtils.email(getActivity(), mails);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_EMAIL));
        } else if (email.contains(",")) {
          String[] mails = email.split(",");
          ViewUtils.email(getActivity(), mails);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_EMAIL));
        } else {
          ViewUtils.email(getActivity(), email);
          httpClient.execute("https://news-portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_EMAIL));
        }
        break;
      case R.id.on_map:
        // String.valueOf turns the doubles into text such as 41.3 and 69.2, which are joined as
        // "41.3,69.2"; no click is reported for this action.
        String latitude = String.valueOf(bundle.getDouble("latitude"));
        String longitude = String.valueOf(bundle.getDouble("longitude"));
        ViewUtils.onLocation(getActivity(), bundle.getString("name"), latitude + "," + longitude);
        break;
    }
  }
}

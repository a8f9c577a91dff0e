/*
 * Renders a news item's details from three JSON strings passed as fragment arguments: the item
 * object, an array of locations and an array of photos. newInstance stores the raw strings.
 * onViewCreated first builds both RecyclerViews over empty backing lists, then parses each string
 * in its own try block, fills the lists and calls notifyDataSetChanged. Each block catches its own
 * JSONException, so a malformed or empty string only leaves that section hidden while the others
 * still load.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.AddressAdapter;
import me.garrevio.apc.widgets.view.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;
import uz.geekpro.gallery.util.Photo;

public class NewsDetails extends Fragment {

  /**
   * The three strings are kept unparsed here and parsed only in onViewCreated; any of them may be
   * empty, and the matching section then stays hidden.
   */
  public static Fragment newInstance(String item, String locations, String photos) {
    Fragment fragment = new NewsDetails();
    Bundle bundle = new Bundle();
    bundle.putString("item", item);
    bundle.putString("locations", locations);
    bundle.putString("photos", photos);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStat) {
    return inflater.inflate(R.layout.fragment_news_details, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The adapters hold these same list objects, so rows appear by adding to infos and photos
    // later and then notifying the adapter.
    List<Location> infos = new ArrayList<>();
    AddressAdapter adapter = new AddressAdapter(getActivity(), infos);
    List<Photo> photos = new ArrayList<>();
    PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photos);

    TextView description = (TextView) view.findViewById(R.id.description);

    RecyclerView addresses = (RecyclerView) view.findViewById(R.id.recycler_address);
    addresses.setLayoutManager(new LinearLayoutManager(getActivity()));
    addresses.setHasFixedSize(true);
    // With nested scrolling off, this list does not dispatch nested scroll events to a scrolling
    // parent.
    addresses.setNestedScrollingEnabled(false);
    addresses.setAdapter(adapter);

    RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
    // Photos are laid out in a vertical grid of four columns.
    recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
    recycler.setAdapter(photosAdapter);

    JSONObject object;

    try {
      // An empty or malformed item string makes the JSONObject constructor throw, which skips both
      // the save-click setup and the description.
      object = new JSONObject(getArguments().getString("item", ""));
      adapter.setConfSaveClick(object.optString("news_id"), Type.NEWS);
      String value = object.optString("description");

      if (!value.equals("")) {
        description.setVisibility(View.VISIBLE);
        // The literals "\\n" and "\\t" are two-character backslash sequences, not real newline or
        // tab characters, so only escaped text left inside the string is stripped.
        value = value.replace("\\n", "").replace("\\t", "");

        // From API 24 the flag-taking fromHtml overload is used in legacy mode; older devices only
        // have the three-argument form. In both, PicassoImageGetter supplies the images for img
        // tags, and the null tag handler leaves unknown tags to default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          description.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
        } else {
          description.setText(Html.fromHtml(value, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONArray array;

    try {
      array = new JSONArray(getArguments().getString("locations", ""));

      int length = array.length();

      for (int i = 0; i < length; i++) {
        object = array.optJSONObject(i);

        // optInt and optString return 0 and "" for absent fields, so a location with missing
        // fields still becomes a row.
        Location info = new Location(object.optInt("id"),
                object.optString("latitude"),
                object.optString("longitude"),
                object.optString("email"),
                object.optString("phone"),
                object.optString("full_address"));
        infos.add(info);
      }

      // The address section is shown only when at least one location was parsed.
      if (infos.size() > 0)
        view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);

      adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      array = new JSONArray(getArguments().getString("photos", ""));

      // The grid is shown and the list filled only when the array is non-empty; an empty array
      // leaves the grid in its layout state.
      if (array.length() > 0) {
        recycler.setVisibility(View.VISIBLE);
        for (int i = 0; i < array.length(); i++) {
          object = array.optJSONObject(i);
          String photo = object.optString("photo");
          // Absolute URLs are used as given. Any other value, such as "a1.jpg", is treated as a
          // file name and passed together with the uploads base path.
          if (photo.startsWith("http")) {
            photos.add(new Photo(photo));
          } else {
            photos.add(new Photo("http://news-portal.example/uploads/news/", photo));
          }
        }
        photosAdapter.notifyDataSetChanged();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}

/*
 * Renders a club's detail page from three JSON strings held in its arguments: a details object, an
 * array of locations and an array of photos. onViewCreated first wires two recyclers to adapters
 * over empty lists. It then parses each string in its own try block, so a malformed string skips
 * only its own section. Each section is made visible only when its data is non-empty. Tapping the
 * website row opens the site and sends a club-link click report built from the preferences loaded
 * in onCreate.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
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
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.AddressAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;
import uz.geekpro.gallery.util.Photo;

public class ClubDetails extends Fragment {

    /**
     * Loaded from the application in onCreate and used only to build the click-report parameters.
     */
    private SharedPreferences prefs;

    /**
     * All three values are raw JSON text, stored under the keys item, locations and photos that
     * onViewCreated reads back.
     */
    public static Fragment newInstance(String details, String locations, String photos) {
        Fragment fragment = new ClubDetails();
        Bundle bundle = new Bundle();
        bundle.putString("item", details);
        bundle.putString("locations", locations);
        bundle.putString("photos", photos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = ((APC) getActivity().getApplication()).getPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is created empty and shared with its adapter. It is filled later in this
        // method, then the adapter is notified.
        List<Location> locations = new ArrayList<>();
        final AddressAdapter addressAdapter = new AddressAdapter(getActivity(), locations);
        List<Photo> photos = new ArrayList<>();
        final PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photos);
        TextView description = (TextView) view.findViewById(R.id.description);
        RecyclerView recyclerAddress = (RecyclerView) view.findViewById(R.id.recycler_address);
        recyclerAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerAddress.setHasFixedSize(true);
        // Turning off nested scrolling lets the address list scroll together with the enclosing
        // layout instead of on its own.
        recyclerAddress.setNestedScrollingEnabled(false);
        recyclerAddress.setAdapter(addressAdapter);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Photos are laid out in a vertical grid of four columns.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(photosAdapter);
        final TextView website = (TextView) view.findViewById(R.id.website);
        TextView category = (TextView) view.findViewById(R.id.category);
        FlowLayout tags = (FlowLayout) view.findViewById(R.id.tags);
        try {
            // A missing item falls back to "", and parsing "" throws JSONException. Every section
            // in this block is then skipped.
            JSONObject json = new JSONObject(getArguments().getString("item", ""));
            // optString gives "" when club_id is absent, and that empty id is then used for the
            // adapter and click reports.
            final String id = json.optString("club_id");
            addressAdapter.setConfSaveClick(id, Type.CLUBS);
            String desc = json.optString("description");
            final String webString = json.optString("website");
            String categoryString = json.optString("category");
            if (!desc.equals("")) {
                description.setVisibility(View.VISIBLE);
                // Strips literal backslash-n and backslash-t pairs, not real newlines. For
                // example, the text a\nb (with a literal backslash) becomes ab.
                desc = desc.replace("\\n", "").replace("\\t", "");
                // From API 24 the flags overload is used. Both paths load embedded images through
                // PicassoImageGetter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    description.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                else
                    description.setText(Html.fromHtml(desc, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
            }
            if (!webString.equals("")) {
                view.findViewById(R.id.web).setVisibility(View.VISIBLE);
                website.setText(webString);
                // webString and id are final locals, so the lambda captures this club's values.
                view.findViewById(R.id.web).setOnClickListener(v -> {
                    ViewUtils.website(getActivity(), webString);
                    // Report the link click; the response is ignored
                    new AsyncHttpClient(ClubDetails.this.getActivity()) {
                        @Override
                        public void onSuccess(String response, int responseCode) {
                        }

                        @Override
                        public void onFailed(String errorString) {
                        }
                    }.execute("https://portal.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_LINK));
                });
            }
            if (!categoryString.equals("")) {
                view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
                category.setText(categoryString);
            }
            // getJSONArray throws if tags is absent. The description, website and category set
            // above stay in place, and only the tags are lost.
            JSONArray jsonArray = json.getJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = jsonArray.optJSONObject(i);
                tags.addView(ViewUtils.getTagView(getActivity(), new Tag(1, js.optString("name"))));
            }
            // The tags row appears only after at least one tag view was added.
            if (jsonArray.length() > 0) {
                view.findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Parsed separately, so a bad details string does not block the addresses, and an
            // empty string leaves the list empty.
            JSONArray jsonArr = new JSONArray(getArguments().getString("locations", ""));
            for (int i = 0, size = jsonArr.length(); i < size; i++) {
                JSONObject json = jsonArr.optJSONObject(i);
                Location location = new Location(json.optInt("id"), json.optString("latitude"),
                        json.optString("longitude"), json.optString("email"),
                        json.optString("phone"), json.optString("full_address"));
                locations.add(location);
            }
            if (locations.size() > 0) view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            // Called even when nothing was added; with no locations the section stays hidden and
            // the adapter shows an empty list.
            addressAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArr = new JSONArray(getArguments().getString("photos", ""));
            // An empty array leaves the photo grid hidden and skips the notify.
            if (jsonArr.length() > 0) {
                recycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.optJSONObject(i);
                    String url = jsonObject.optString("photo");
                    // Relative photo names are resolved against the uploads folder
                    if (url.startsWith("http")) {
                        photos.add(new Photo(url));
                    } else {
                        photos.add(new Photo("http://portal.example/uploads/clubs/", url));
                    }
                }
                photosAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fills a ticket detail screen from two JSON strings in the fragment arguments: the parent ticket
 * and its photos. Parsing the parent shows an HTML description, a tappable website row, a category
 * and a flow of tag chips, each only when its value is non-empty. Parsing the photos fills a
 * four-column grid. Each string is parsed in its own try block, so a failure in one still lets the
 * other section load. Tapping the website opens the link and records a TICKET_LINK click with the
 * ticket id and the app preferences.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import me.garrevio.apc.widgets.view.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;
import uz.geekpro.gallery.util.Photo;

public class TicketDetails extends Fragment {

    /**
     * Preferences from the APC application, read in onCreate and used only when a website click is
     * recorded.
     */
    private SharedPreferences prefs;

    /**
     * "parent" holds the ticket's parent as a JSON object and "photos" holds a JSON array.
     */
    public static Fragment newInstance(String parent, String photos){
        Fragment fragment = new TicketDetails();

        Bundle bundle = new Bundle();
        bundle.putString("parent", parent);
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
        return inflater.inflate(R.layout.fragment_ticket_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The photo list starts empty, and the adapter is notified only after every photo has been
        // added.
        List<Photo> photos = new ArrayList<>();
        PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photos);

        TextView description = view.findViewById(R.id.description);

        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(photosAdapter);

        TextView webTextView = view.findViewById(R.id.website);

        TextView category = view.findViewById(R.id.category);

        FlowLayout tags = view.findViewById(R.id.tags);

        try {

            // A missing "parent" argument falls back to an empty string, which throws a
            // JSONException and skips every parent-based section.
            JSONObject jsonObject = new JSONObject(getArguments().getString("parent", ""));

            String descriptionText = jsonObject.optString("description");
            String website = jsonObject.optString("website");
            String categoryText = jsonObject.optString("category");

            if (!descriptionText.equals("")) {
                description.setVisibility(View.VISIBLE);

                // Removes the literal two-character texts backslash-n and backslash-t, not real
                // newlines or tabs, before the text is parsed as HTML.
                descriptionText = descriptionText.replace("\\n", "").replace("\\t", "");

                // The flags overload of Html.fromHtml exists only from API 24, so older devices
                // use the overload without flags; PicassoImageGetter loads inline images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    description.setText(Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                else
                    description.setText(Html.fromHtml(descriptionText, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
            }

            // Read before the listener is built so the lambda can capture it together with
            // website; both are effectively final.
            String id = jsonObject.optString("id");

            if (!website.equals("")){
                view.findViewById(R.id.web).setVisibility(View.VISIBLE);
                webTextView.setText(website);
                // Each tap opens the site and sends a separate click report whose callbacks are
                // left empty.
                view.findViewById(R.id.web).setOnClickListener(v -> {

                    ViewUtils.website(getActivity(), website);

                    new AsyncHttpClient(getActivity()) {
                        @Override
                        public void onSuccess(String response, int code) {
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                        }
                    }.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.TICKET_LINK));

                });
            }

            if (!categoryText.equals("")){
                view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
                category.setText(jsonObject.optString("category"));
            }

            JSONArray jsonArray = jsonObject.optJSONArray("tags");

            // "tags" may be missing, leaving jsonArray null
            try{
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject innerObject = jsonArray.optJSONObject(i);

                    // Each tag name becomes its own chip view, appended to the FlowLayout in array
                    // order.
                    tags.addView(ViewUtils.getTagView(getActivity(), new Tag(1, innerObject.optString("name"))));
                }

                // The tag section stays hidden when the array is empty.
                if (jsonArray.length() > 0)
                    view.findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);
            } catch (NullPointerException e){
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try{

            JSONArray jsonArray = new JSONArray(getArguments().getString("photos", ""));

            if (jsonArray.length() > 0) {

                recycler.setVisibility(View.VISIBLE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    String link = jsonObject.optString("photo");

                    // Links that start with "http" are used as they are; any other value is
                    // treated as a file name under the backend's ticket upload folder.
                    if (link.startsWith("http"))
                        photos.add(new Photo(link));
                    else
                        photos.add(new Photo("http://backend.example/uploads/tickets/", link));
                }
                photosAdapter.notifyDataSetChanged();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}

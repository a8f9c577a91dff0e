/*
 * Shows the offer part of a special offer: description, date range, category and tags, all parsed
 * from one JSON object string passed as the "item" argument. Each section stays hidden unless its
 * value is non-empty.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import me.garrevio.apc.R;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.widgets.view.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferOffers extends Fragment {
    /**
     * The value must be a JSON object string; otherwise the parse fails and every section stays
     * hidden.
     */
    public static Fragment newInstance(String value) {
        SpecialOfferOffers offers = new SpecialOfferOffers();
        Bundle bundle = new Bundle();
        bundle.putString("item", value);
        offers.setArguments(bundle);
        return offers;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_offer_offers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.description);
        TextView date = view.findViewById(R.id.date);
        TextView category = view.findViewById(R.id.category);
        FlowLayout tags = view.findViewById(R.id.tags);
        try {
            JSONObject jsonObject = new JSONObject(getArguments().getString("item", ""));
            String descriptionStr = jsonObject.optString("description");
            // Start and end are joined with " - "; for example, "01.05" and "10.05" give "01.05 -
            // 10.05". When both are missing the result is just " - ".
            String dateStr = jsonObject.optString("format_start") + " - " + jsonObject.optString("format_end");
            String categoryStr = jsonObject.optString("category");

            if (!descriptionStr.equals("")) {
                description.setVisibility(View.VISIBLE);
                // Removes literal backslash-n and backslash-t sequences, then parses the text as
                // HTML with Picasso loading inline images. The flags overload is used from Android
                // N on.
                descriptionStr = descriptionStr
                        .replace("\\n", "")
                        .replace("\\t", "");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    description.setText(Html.fromHtml(descriptionStr, Html.FROM_HTML_MODE_LEGACY,
                            new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                } else {
                    description.setText(Html.fromHtml(descriptionStr,
                            new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                }
            }

            // The date row is hidden only when both ends are empty; if one end is missing the row
            // still shows, as in "01.05 - ".
            if (!dateStr.equals(" - ")) {
                view.findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
                date.setText(dateStr);
            }

            if (!categoryStr.equals("")) {
                view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
                category.setText(jsonObject.optString("category"));
            }

            JSONArray list = jsonObject.optJSONArray("tags");
            // A missing "tags" key makes optJSONArray return null, so list.length() throws
            // NullPointerException. The catch below logs it and the tags section stays hidden,
            // while the sections set earlier remain.
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Every tag is built with the fixed first argument 1 and the item's "name".
                tags.addView(ViewUtils.getTagView(getActivity(), new Tag(1, item.optString("name"))));
            }
            if (list.length() > 0) {
                view.findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}

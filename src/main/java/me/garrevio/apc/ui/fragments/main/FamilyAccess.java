/*
 * Lists the family members stored as JSON in the activity's "partners" preference, grouped as
 * partners, young adults and children, each group under its own header. The array is scanned once
 * per group in that fixed order, so members end up grouped regardless of their order in the stored
 * array. A header is added only for a group that has at least one member. The built rows go to
 * FamilyAdapter once parsing ends or fails.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.adapters.FamilyAdapter;
import me.garrevio.apc.widgets.view.Family;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAccess extends Fragment {

    /**
     * Takes no parameters: the arguments bundle is empty, and the data comes from preferences
     * instead.
     */
    public static Fragment newInstance() {
        FamilyAccess fragment = new FamilyAccess();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The whole fragment view is a bare RecyclerView, which onViewCreated casts back.
        return new RecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Family> familyList = new ArrayList<>();

        try {
            // The host must be MainActivity for this cast to succeed. An absent preference yields
            // "", which the JSONArray constructor rejects, leaving the list empty.
            SharedPreferences preferences = ((MainActivity) getActivity()).getPreferences();
            JSONArray jsonArray = new JSONArray(preferences.getString("partners", ""));

            // Each group gets a header (type 1) before its first member (type 2)
            boolean firstOfGroup = true;
            // For example, a stored array of [child A, partner B, child C] becomes: Partner
            // header, B, Children header, A, C. Elements of any other type are left out.
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object. The optString
                // call then throws NullPointerException, which the catch below turns into a stop
                // that keeps the rows built so far.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.optString("type").equals("partner")) {
                    if (firstOfGroup) {
                        familyList.add(new Family(1, "Partner"));
                        firstOfGroup = false;
                    }
                    familyList.add(new Family(2, jsonObject.optString("full_name")));
                }
            }

            firstOfGroup = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.optString("type").equals("young_adult")) {
                    if (firstOfGroup) {
                        familyList.add(new Family(1, "Young Adult"));
                        firstOfGroup = false;
                    }
                    familyList.add(new Family(2, jsonObject.optString("full_name")));
                }
            }

            firstOfGroup = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.optString("type").equals("child")) {
                    if (firstOfGroup) {
                        familyList.add(new Family(1, "Children"));
                        firstOfGroup = false;
                    }
                    familyList.add(new Family(2, jsonObject.optString("full_name")));
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // The adapter is set even after a parse failure, so the screen shows whatever rows were
        // built before the exception, possibly none.
        recyclerView.setAdapter(new FamilyAdapter(familyList));
    }
}

/*
 * Loads one page record from the server and shows its title, HTML text and picture. It also shows
 * a progress view, an error panel with try-again, and a button that opens the online application
 * page outside the app. onViewCreated and try-again both reset the screen to progress and send the
 * same request, and the callback then shows either the content or the error panel. The toolbar
 * becomes the activity's support action bar, with a menu icon that opens the drawer.
 */
package me.garrevio.apc.ui.fragments.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipFragment extends Fragment implements View.OnClickListener {
    private DrawerLayout drawer;
    private ImageView photoView;
    private TextView titleView;
    private View errorView;
    private View progressView;
    private TextView membershipView;
    private AsyncHttpClient httpClient;

    public static Fragment newInstance() {
        Fragment fragment = new MembershipFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LoginActivity; it is kept only long enough to take its drawer and
        // build the client.
        LoginActivity activity = (LoginActivity) getActivity();
        drawer = activity.getDrawer();
        httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.isSuccess(jsonObject)) {
                        // optJSONObject returns null when a key is absent. For a response without
                        // "data", data is null, the next line throws NullPointerException, and the
                        // catch below shows the error panel.
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject item = data.optJSONObject("item");
                        // The content is made visible before the fields are filled, so it appears
                        // together with its title and text.
                        membershipView.setVisibility(View.VISIBLE);
                        titleView.setText(item.optString("title"));
                        setMembershipText(item.optString("text"));
                        // The picture value is appended to the uploads path, and Glide loads the
                        // image into photoView.
                        Glide.with(MembershipFragment.this.getActivity()).load("http://portal.example/uploads/pages/original/" + item.optString("picture")).into(photoView);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                } finally {
                    // finally hides the progress view after every parse outcome, including a
                    // caught exception.
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String response) {
                progressView.setVisibility(View.GONE);
                // Hiding the content as well covers the case where a prior successful load left it
                // visible.
                membershipView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBar(view);
        view.findViewById(R.id.apply).setOnClickListener(this);
        view.findViewById(R.id.try_again).setOnClickListener(this);
        photoView = view.findViewById(R.id.photo);
        titleView = view.findViewById(R.id.title);
        membershipView = view.findViewById(R.id.membership);
        progressView = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_layout);
        // Each view creation starts from the progress state before requesting, so only the
        // callback moves the screen away from it.
        progressView.setVisibility(View.VISIBLE);
        membershipView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        httpClient.execute("https://portal.example/api/pages/get/3", new ArrayList<>());
    }

    private void setMembershipText(String html) {
        // From API 24 (N) the overload with flags is used; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            membershipView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        else
            membershipView.setText(Html.fromHtml(html));
    }

    private void setActionBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        // The lambda reads the drawer field that was set in onCreate, which runs before
        // onViewCreated.
        toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(Gravity.START));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply:
                // ACTION_VIEW hands the link to whatever app handles it; startActivity throws
                // ActivityNotFoundException if none does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/pages/apply_online"));
                startActivity(intent);
                break;
            case R.id.try_again:
                // Mirrors the reset in onViewCreated, so the retry shows progress until its own
                // response arrives.
                progressView.setVisibility(View.VISIBLE);
                membershipView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                httpClient.execute("https://portal.example/api/pages/get/3", new ArrayList<>());
                break;
        }
    }
}

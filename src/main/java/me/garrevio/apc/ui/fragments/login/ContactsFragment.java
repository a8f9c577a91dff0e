/*
 * Shows a contacts page loaded from the backend page endpoint with id 5: title, HTML text, picture
 * and a set of optional rows for address, phones, email, website and work hours. It can sit in
 * either a LoginActivity or a MainActivity and takes the drawer from whichever hosts it. onCreate
 * builds the client, onViewCreated binds the views and starts the request, and setFields shows the
 * row for each field the server returns. The email, website and phones it keeps feed the tap
 * actions in onClick.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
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
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawer;
    private View progressView;
    private View errorView;
    private View dataView;
    private ImageView photoView;
    private TextView contactView, titleView;
    private TextView addressView, phoneView, emailView, websiteView, dateView;
    private View addressLayout;
    private View phoneLayout;
    private View emailLayout;
    private View webLayout;
    private View dateLayout;

    /**
     * Set only by setFields and read by onClick, which opens a mail action when it is non-empty.
     */
    private String email;
    private String website;
    /**
     * The phone numbers split out of the Phone field; it stays null until that field arrives, and
     * onClick checks for that.
     */
    private String[] phones;

    private AsyncHttpClient httpClient;

    public static Fragment newInstance() {
        Fragment fragment = new ContactsFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Any other host leaves the drawer unset.
        if (activity instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;
            drawer = loginActivity.getDrawer();
        } else if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            drawer = mainActivity.getDrawer();
        }

        httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject json = new JSONObject(response);

                    // As in the about page, only the success flag is checked. A missing data, item
                    // or fields value throws NullPointerException, which the catch turns into the
                    // error view.
                    if (JsonUtils.isSuccess(json)) {
                        JSONObject item = json.optJSONObject("data").optJSONObject("item");

                        dataView.setVisibility(View.VISIBLE);
                        titleView.setText(item.optString("title"));
                        setContactText(item.optString("text"));

                        JSONArray fields = item.optJSONArray("fields");

                        int length = fields.length();

                        // Each field is handed to setFields in server order. When a title repeats,
                        // the later entry overwrites the earlier one.
                        for (int i = 0; i < length; i++) {
                            setFields(fields.optJSONObject(i));
                        }

                        Glide.with(getActivity()).load("http://backend.example/uploads/pages/original/" + item.optString("picture")).into(photoView);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                } finally {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String response) {
                progressView.setVisibility(View.GONE);
                dataView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Rows stay hidden until a field with the exact matching title arrives. Titles that match no
     * case, including a different capitalisation, are ignored.
     */
    private void setFields(JSONObject data) {
        String title = data.optString("title");

        switch (title) {
            case "Address":
                addressLayout.setVisibility(View.VISIBLE);
                addressView.setText(data.optString("value"));
                break;
            case "Phone":
                phoneLayout.setVisibility(View.VISIBLE);

                // The value is split on comma plus space, so "111, 222" becomes two numbers. The
                // view shows them on separate lines, and the same array fills the dial list.
                phones = data.optString("value").split(", ");

                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < phones.length; i++) {
                    if (i == 0) {
                        builder.append(phones[i]);
                    } else {
                        builder.append("\n").append(phones[i]);
                    }
                }

                phoneView.setText(builder.toString());
                break;
            case "Email":
                emailLayout.setVisibility(View.VISIBLE);
                email = data.optString("value");
                emailView.setText(email);
                break;
            case "Website":
                webLayout.setVisibility(View.VISIBLE);
                website = data.optString("value");
                websiteView.setText(website);
                break;
            case "Work hours":
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setText(data.optString("value"));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBar(view);

        view.findViewById(R.id.try_again).setOnClickListener(this);
        // The row layouts themselves are the click targets, so tapping anywhere on the row
        // triggers the action.
        view.findViewById(R.id.phone).setOnClickListener(this);
        view.findViewById(R.id.email).setOnClickListener(this);
        view.findViewById(R.id.web).setOnClickListener(this);

        photoView = (ImageView) view.findViewById(R.id.photo);
        titleView = (TextView) view.findViewById(R.id.title);
        contactView = (TextView) view.findViewById(R.id.contact);
        addressView = (TextView) view.findViewById(R.id.address_text);
        phoneView = (TextView) view.findViewById(R.id.phone_text);
        emailView = (TextView) view.findViewById(R.id.email_text);
        websiteView = (TextView) view.findViewById(R.id.web_text);
        dateView = (TextView) view.findViewById(R.id.date_text);
        progressView = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_layout);
        dataView = view.findViewById(R.id.data_layout);
        addressLayout = view.findViewById(R.id.address);
        phoneLayout = view.findViewById(R.id.phone);
        emailLayout = view.findViewById(R.id.email);
        webLayout = view.findViewById(R.id.web);
        dateLayout = view.findViewById(R.id.date);

        progressView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Page 5 is requested with an empty parameter list.
        httpClient.execute("https://backend.example/api/pages/get/5", new ArrayList<>());
    }

    /**
     * Same HTML handling as the about page: compact mode on N and later, the deprecated form below
     * that.
     */
    @SuppressWarnings("deprecation")
    private void setContactText(String contact) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contactView.setText(Html.fromHtml(contact, Html.FROM_HTML_MODE_COMPACT));
        } else {
            contactView.setText(Html.fromHtml(contact));
        }
    }

    private void setActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        toolbar.setNavigationOnClickListener(view1 -> drawer.openDrawer(Gravity.START));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                if (phones != null) {
                    // The dialog lists each parsed number, and picking one dials it through
                    // ViewUtils.
                    new AlertDialog.Builder(getActivity()).setItems(phones, (dialog, which) -> ViewUtils.dial(getActivity(), phones[which])).create().show();
                }
                break;
            case R.id.email:
                // An empty email or website value is skipped, so no intent is sent.
                if (!email.equals("")) {
                    ViewUtils.email(getActivity(), email);
                }
                break;
            case R.id.web:
                if (!website.equals("")) {
                    ViewUtils.website(getActivity(), website);
                }
                break;
            // A retry shows the spinner again and resends the same page 5 request.
            case R.id.try_again:
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                httpClient.execute("https://backend.example/api/pages/get/5", new ArrayList<>());
                break;
        }
    }

}

/*
 * Runs the start-up loading screen: a four-step request chain that checks the user and then
 * fetches three category lists into SharedPreferences before MainActivity builds its categories.
 * setAction(LOADING) shows the spinner and sends the user request. Each success handler starts the
 * next client, so the requests run strictly one after another. An auth failure in any step
 * switches to EXPIRED and shows the server's message. Any other failure switches to ERROR. The
 * try-again button re-runs the whole chain from the first request, or logs out when the state is
 * EXPIRED.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.enums.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingFragment extends Fragment implements View.OnClickListener {

    /**
     * Called in this order by the chain: user, then deals, clubs and venues categories.
     */
    private static final String URL_API_USER_GET = "https://api.example/api/user/get";
    private static final String URL_API_DEALS_GET_CATEGORIES = "https://api.example/api/deals/get_categories";
    private static final String URL_API_CLUBS_GET_CATEGORIES = "https://api.example/api/clubs/get_categories";
    private static final String URL_API_VENUES_GET_CATEGORIES = "https://api.example/api/venues/get_categories";

    /**
     * Current screen state; onClick reads it to decide whether the retry button logs out or
     * reloads.
     */
    private enum Action {
        LOADING,
        EXPIRED,
        ERROR,
    }

    private MainActivity activity;
    private SharedPreferences prefs;
    private Action action = Action.LOADING;

    private View backgroundView;
    private View progressBar;
    private View secondaryView;
    private ImageView iconView;
    private TextView messageView;

    /**
     * Each client's success handler calls execute on the next one, so the chain stops at the first
     * failing step.
     */
    private AsyncHttpClient getUserHttpClient;
    private AsyncHttpClient specialOfferHttpClient;
    private AsyncHttpClient clubHttpClient;
    private AsyncHttpClient dealHttpClient;

    public static Fragment newInstance() {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        prefs = activity.getPreferences();
        // The clients must exist before onViewCreated calls setAction(LOADING), which executes
        // getUserHttpClient.
        initHttpClient();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundView = view.findViewById(R.id.background);
        progressBar = view.findViewById(R.id.progress_bar);
        secondaryView = view.findViewById(R.id.secondary_view);
        iconView = view.findViewById(R.id.icon_view);
        messageView = view.findViewById(R.id.message);

        view.findViewById(R.id.try_again).setOnClickListener(this);

        // Runs after the view lookups because setAction writes to those views, and this first
        // LOADING also starts the network chain.
        setAction(Action.LOADING);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is showing, the activity is flagged as loading categories and the
        // drawer is locked closed; onPause undoes both.
        activity.setCategoriesLoading(true);
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.setCategoriesLoading(false);
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                // In EXPIRED, retrying would fail the same way, so the button logs out instead; in
                // ERROR it restarts the chain from the user request.
                if (action == Action.EXPIRED) {
                    activity.logout();
                } else {
                    setAction(Action.LOADING);
                }
                break;
        }
    }

    /**
     * Every handler applies the same checks to its response: unparsable JSON, onFailed or
     * isSuccess false gives ERROR, isAuth false gives EXPIRED. Only a fully successful step moves
     * on.
     */
    private void initHttpClient() {

        getUserHttpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            // The next request's params are built from the token already in prefs,
                            // and only then is this response handed to JsonUtils.getToken.
                            specialOfferHttpClient.execute(
                                URL_API_DEALS_GET_CATEGORIES,
                                ParamsUtils.tokenToParams(prefs));
                            JsonUtils.getToken(prefs, object);
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        // setAction(EXPIRED) sets no text, so the server's "message" is written
                        // afterwards; optString gives "" when the key is missing.
                        setAction(Action.EXPIRED);
                        messageView.setText(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String error) {
                setAction(Action.ERROR);
            }
        };

        specialOfferHttpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            // The raw response string is stored under the special-offer key before
                            // the clubs request is sent.
                            prefs.edit().putString(Config.SPECIAL_OFFER_CATEGORIES.getValue(), response).apply();
                            clubHttpClient.execute(
                                URL_API_CLUBS_GET_CATEGORIES,
                                ParamsUtils.tokenToParams(prefs));
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        setAction(Action.EXPIRED);
                        messageView.setText(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String error) {
                setAction(Action.ERROR);
            }
        };

        clubHttpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            // Stored under the club key; the next client then calls the venues
                            // endpoint.
                            prefs.edit().putString(Config.CLUB_CATEGORIES.getValue(), response).apply();
                            dealHttpClient.execute(
                                URL_API_VENUES_GET_CATEGORIES,
                                ParamsUtils.tokenToParams(prefs));
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        setAction(Action.EXPIRED);
                        messageView.setText(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String error) {
                setAction(Action.ERROR);
            }
        };

        dealHttpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {

                            // Last step: the venues response is stored under the deal key, and the
                            // activity takes over. The state here stays LOADING.
                            prefs.edit().putString(Config.DEAL_CATEGORIES.getValue(), response).apply();
                            activity.initCategories();
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        setAction(Action.EXPIRED);
                        messageView.setText(object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String error) {
                setAction(Action.ERROR);
            }
        };

    }

    /**
     * Records the state and updates the views for it. Only LOADING sends a request, so each call
     * with LOADING starts a fresh chain.
     */
    private void setAction(Action action) {
        this.action = action;
        switch (action) {
            case LOADING:
                backgroundView.setBackgroundResource(R.color.colorAccent);
                progressBar.setVisibility(View.VISIBLE);
                secondaryView.setVisibility(View.GONE);

                getUserHttpClient.execute(
                    URL_API_USER_GET,
                    ParamsUtils.tokenToParams(prefs));

                break;
            case EXPIRED:
                backgroundView.setBackgroundResource(R.color.colorErrors);
                progressBar.setVisibility(View.GONE);
                secondaryView.setVisibility(View.VISIBLE);
                // No text is set for EXPIRED; the calling handler supplies the server's message.
                iconView.setImageResource(R.drawable.ic_status_account_expired);
                break;
            case ERROR:
                backgroundView.setBackgroundResource(R.color.colorErrors);
                progressBar.setVisibility(View.GONE);
                secondaryView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_status_no_internet);
                // ERROR always shows the fixed no-internet text, whatever the cause was.
                messageView.setText(R.string.error_message_no_internet);
                break;
        }
    }

}

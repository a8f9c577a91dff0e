/*
 * Landing screen of the login flow: a ViewPager cycles sponsor images kept in the activity's
 * sponsor list, and buttons open the drawer, the sign-in form or the forgot-password form.
 * setupViewPager runs from onViewCreated. If the list is empty, it requests the sponsor pictures,
 * and the callback appends them and calls setupViewPager again, but only while the activity
 * reports the home screen as visible. While the fragment is resumed, a Handler-driven runnable
 * ticks every two seconds and turns the page on every third tick. Because the list lives on the
 * activity, a new instance of this fragment builds the pager from it without a new request.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.util.JsonUtils;
import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * timer counts two-second ticks since the last page change; currentPage mirrors the pager's
     * selected position.
     */
    private int timer = 0;
    private int currentPage = 0;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private DrawerLayout drawer;
    private Handler handler;
    private LoginActivity activity;
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before anything else keeps the chain going on every tick; only
            // removeCallbacks in onPause ends it.
            handler.postDelayed(autoScrollRunnable, 2 * 1000);
            timer++;
            // Ticks 1 and 2 only count. Tick 3 resets timer to 0 and advances, so the page turns
            // about every six seconds.
            if (timer >= 3) {
                timer = 0;
                currentPage++;
                // Wraps from the last page to the first: with 4 sponsors, page 3 plus one gives 4,
                // which becomes 0.
                if (currentPage == activity.getSponsors().size())
                    currentPage = 0;
                viewPager.setCurrentItem(currentPage);
            }
        }
    };
    private AsyncHttpClient httpClient;
    private ProgressWheel progress;

    public static Fragment newInstance() {
        Fragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached in onCreate because the HTTP callback and the runnable both need it later; the
        // host must be a LoginActivity.
        activity = (LoginActivity) getActivity();
        drawer = activity.getDrawer();
        handler = new Handler();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.pager);
        indicator = view.findViewById(R.id.indicator);
        progress = view.findViewById(R.id.progress_bar);
        // Created here, before the setupViewPager call below, which may use it straight away when
        // the list is empty.
        httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                // The wheel is hidden as soon as a response arrives, before parsing, so a parse
                // error does not leave it spinning.
                progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.isSuccess(jsonObject)) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        int i = 0, l = array.length();
                        for (; i < l; i++) {
                            String picture = array.optJSONObject(i).optString("picture");
                            // Entries with an empty picture are never added, so every picture
                            // appended here yields a page.
                            if (!picture.equals(""))
                                HomeFragment.this.activity.getSponsors().add(picture);
                        }
                        // If the user has left in the meantime, the pictures stay in the
                        // activity's list and are used the next time this view is created.
                        if (HomeFragment.this.activity.isHomeVisible() && HomeFragment.this.activity.getSponsors().size() > 0)
                            setupViewPager();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {

            }
        };
        // Runs on every view creation; with a filled list it only rebuilds the adapter from
        // memory.
        setupViewPager();
        view.findViewById(R.id.menu).setOnClickListener(this);
        view.findViewById(R.id.forgot).setOnClickListener(this);
        view.findViewById(R.id.signIn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes two seconds after resume. Since onPause removes the callback, only
        // one chain runs at a time.
        handler.postDelayed(autoScrollRunnable, 2 * 1000);
        activity.setHomeVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(autoScrollRunnable);
        activity.setHomeVisible(false);
    }

    private void setupViewPager() {
        // A fresh adapter is built on each call. When the list is empty, it stays empty and the
        // pager shows nothing until the response calls this method again.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (activity.getSponsors().size() == 0) {
            httpClient.execute("https://portal.example/api/sponsors/get_images", new ArrayList<>());
            progress.setVisibility(View.VISIBLE);
        } else {
            for (String url : activity.getSponsors()) {
                if (url.equals(""))
                    continue;
                adapter.addFragment(SponsorLogoFragment.newInstance(url));
            }
        }
        viewPager.setAdapter(adapter);
        // Each call adds one more listener to the same pager, and every one of them writes the
        // same two fields.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any selection, including one made by the runnable's own setCurrentItem, resets
                // timer, so after a manual swipe the next auto-advance comes three ticks after the
                // swipe.
                currentPage = position;
                timer = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicator.setViewPager(viewPager);
        // The dots are shown for up to 10 sponsors; with 11 or more they are hidden, and INVISIBLE
        // still keeps their layout space.
        if (activity.getSponsors().size() <= 10)
            indicator.setVisibility(View.VISIBLE);
        else
            indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.signIn:
                activity.openFragment(LoginFragment.newInstance());
                break;
            case R.id.forgot:
                activity.openFragment(ForgotFragment.newInstance());
                break;
        }
    }

    /**
     * Holds a fixed list of sponsor logo fragments filled before setAdapter, so a position maps
     * directly to a list index.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}

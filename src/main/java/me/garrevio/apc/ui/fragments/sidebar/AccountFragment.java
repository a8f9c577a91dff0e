/*
 * Shows the signed-in user's account screen from values in the host activity's SharedPreferences:
 * avatar, name, saved total and expiry line above a tabbed pager. onCreate takes the drawer and
 * preferences from the host, which must be a MainActivity. It then builds the pager adapter once,
 * with the account tab always present and the family-access tab added only for "member" accounts
 * whose stored partners JSON array is non-empty. onViewCreated installs the toolbar and binds the
 * views, attaching that adapter last.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.main.FamilyAccess;
import me.garrevio.apc.ui.fragments.main.MyAccount;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountFragment extends Fragment {

    /**
     * Drawer owned by the host activity; the toolbar's navigation button opens it from the start
     * edge.
     */
    private DrawerLayout drawer;
    /**
     * Created in onCreate, so the tab list is decided once per fragment instance and the same
     * adapter is attached each time the view is created.
     */
    private FragmentViewPagerAdapter adapter;
    private SharedPreferences prefs;

    public static Fragment newInstance() {
        final AccountFragment fragment = new AccountFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MainActivity activity = (MainActivity) getActivity();

        drawer = activity.getDrawer();

        prefs = activity.getPreferences();

        adapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(MyAccount.newInstance(), getString(R.string.tab_title_my_account));
        // Only a stored type of exactly "member" can earn the second tab; a missing key defaults
        // to "" and skips the block.
        if (prefs.getString("type", "").equals("member")) {
            try {
                // A missing "partners" key yields "", which JSONArray rejects with JSONException,
                // so the catch leaves only the account tab. A stored "[]" parses to length 0 and
                // also adds nothing.
                JSONArray partners = new JSONArray(prefs.getString("partners", ""));
                if (partners.length() > 0) adapter.addFragment(FamilyAccess.newInstance(), getString(R.string.tab_title_family_access));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBar(view);
        initViews(view);
    }

    private void setActionBar(final View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The member's name in toolbar_title is the only title.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        // Reads the drawer field set in onCreate, which runs before onViewCreated, so it is
        // assigned by the time a click arrives.
        toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(Gravity.START));
    }

    private void initViews(final View view) {
        final RoundedImageView avatar = view.findViewById(R.id.avatar);
        final TextView fullName = view.findViewById(R.id.toolbar_title);
        final TextView totalSaved = view.findViewById(R.id.totalSaved);
        final TextView expires = view.findViewById(R.id.expires);

        // Relative picture names are resolved against the uploads folder
        String picture = prefs.getString("picture", "");
        if (!picture.startsWith("http")) {
            picture = "http://media.club.example/uploads/users/100/" + picture;
        }

        // If the load fails, the placeholder drawable is shown in the avatar instead; centerCrop
        // fills the rounded view.
        Glide.with(getActivity())
                .load(picture)
                .error(R.drawable.ic_photo_logo_placeholder)
                .centerCrop()
                .into(avatar);
        // Missing names default to "", so an empty profile shows a lone space, and a first name
        // "Ana" without a last name shows "Ana ".
        fullName.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
        // Integer under "saved", 0 when absent, followed by a fixed suffix; a stored 150 displays
        // as "150 AED".
        totalSaved.setText(prefs.getInt("saved", 0) + " AED");
        // The stored expiry text is passed as the format argument of the warning string resource;
        // when absent the argument is "".
        expires.setText(getString(R.string.warning_message_expires, prefs.getString("expires", "")));

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        // The tabs are linked before the adapter exists; TabLayout listens for the pager's adapter
        // change, so the setAdapter call below still fills the tabs with the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);
    }
}

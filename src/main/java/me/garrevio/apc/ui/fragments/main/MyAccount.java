/*
 * Fills a read-only profile screen from string values in the host activity's SharedPreferences and
 * hides each row whose value is empty. onCreate takes the preferences from MainActivity before any
 * view exists. onViewCreated then reads each key, writes it into its TextView and collapses that
 * row's layout when the value is blank. A running hasContact flag links the three phone rows, the
 * e-mail and the address, so the whole contacts block disappears when none of them has a value.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;

public class MyAccount extends Fragment {

  /**
   * Set in onCreate and read in onViewCreated; the host activity must be MainActivity or the cast
   * in onCreate throws ClassCastException.
   */
  private SharedPreferences prefs;

  /**
   * No arguments are passed; the empty Bundle only gives getArguments() a non-null value.
   */
  public static Fragment newInstance() {
    Fragment fragment = new MyAccount();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefs = ((MainActivity) getActivity()).getPreferences();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStat) {
    return inflater.inflate(R.layout.fragment_my_account, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView apcNumber = (TextView) view.findViewById(R.id.apc_number);
    TextView name = (TextView) view.findViewById(R.id.name);
    ImageView icon = (ImageView) view.findViewById(R.id.icon_gender);
    TextView gender = (TextView) view.findViewById(R.id.gender);
    TextView date = (TextView) view.findViewById(R.id.date);
    TextView mobilePhone = (TextView) view.findViewById(R.id.phoneMobile);
    TextView homePhone = (TextView) view.findViewById(R.id.phoneHome);
    TextView workPhone = (TextView) view.findViewById(R.id.phoneWork);
    View mobile = view.findViewById(R.id.mobile);
    View home = view.findViewById(R.id.home);
    View work = view.findViewById(R.id.work);
    TextView email = (TextView) view.findViewById(R.id.email);
    TextView address = (TextView) view.findViewById(R.id.address);

    boolean hasContact;

    // Every read uses "" as its default, so a missing key and an empty stored value both hide the
    // row.
    apcNumber.setText(prefs.getString("epc_number", ""));

    if (apcNumber.getText().toString().equals("")) {
      view.findViewById(R.id.apc_number_layout).setVisibility(View.GONE);
    }

    // The space between the names is always added, so the trim() below is needed: with both names
    // missing the text is a single space, which would otherwise count as filled.
    name.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));

    if (name.getText().toString().trim().equals("")) {
      view.findViewById(R.id.name_layout).setVisibility(View.GONE);
    }

    // Only the exact value male gives Male. Any other non-empty value, for example "f" or "other",
    // shows Female with the female icon. An empty value leaves the text blank, so the check below
    // hides the row.
    if (prefs.getString("gender", "").equals("male")) {
      gender.setText("Male");
      icon.setImageResource(R.drawable.ic_details_male);
    } else if (!prefs.getString("gender", "").equals("")) {
      gender.setText("Female");
      icon.setImageResource(R.drawable.ic_details_female);
    }

    if (gender.getText().toString().equals("")) {
      view.findViewById(R.id.gender_layout).setVisibility(View.GONE);
    }

    date.setText(prefs.getString("date_of_birth", ""));

    if (date.getText().toString().equals("")) {
      view.findViewById(R.id.date_layout).setVisibility(View.GONE);
    }

    // Starts false and becomes true for any non-empty phone; the phone_layout check below looks at
    // phones only, before the e-mail and address can also set it.
    hasContact = false;

    String value = prefs.getString("mobile_phone", "");

    if (value.equals("")) {
      mobile.setVisibility(View.GONE);
    } else {
      hasContact = true;
      mobilePhone.setText(value);
    }

    value = prefs.getString("home_phone", "");

    if (value.equals("")) {
      home.setVisibility(View.GONE);
    } else {
      hasContact = true;
      homePhone.setText(value);
    }

    value = prefs.getString("work_phone", "");

    if (value.equals("")) {
      work.setVisibility(View.GONE);
    } else {
      hasContact = true;
      workPhone.setText(value);
    }

    // When all three phones are empty, the phone group is hidden as well as each of its rows.
    if (!hasContact) {
      view.findViewById(R.id.phone_layout).setVisibility(View.GONE);
    }

    email.setText(prefs.getString("email", ""));

    if (email.getText().toString().equals("")) {
      view.findViewById(R.id.email_layout).setVisibility(View.GONE);
    } else {
      hasContact = true;
    }

    address.setText(prefs.getString("address", ""));

    if (address.getText().toString().equals("")) {
      view.findViewById(R.id.address_layout).setVisibility(View.GONE);
    } else {
      hasContact = true;
    }

    // Contacts are shown when any phone, the e-mail or the address is present
    if (hasContact) {
      // Visibility is set in both directions, so the result does not depend on the layout's
      // default.
      view.findViewById(R.id.contacts).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.contacts).setVisibility(View.GONE);
    }
  }
}

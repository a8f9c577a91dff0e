/*
 * Runs a redeem flow for one venue: an info screen, then code entry, then discount entry, ending
 * on a success or error screen. Each step is a different layout, and each screen method hides them
 * all before showing one. Three async HTTP clients drive the steps. The start button fetches the
 * user and refreshes the stored token. The next step sends the typed code and receives the
 * discount options and currency. The redeem button sends the amount with either a chosen percent
 * or a typed price. A flag records which check last started, so the retry buttons go back to or
 * repeat the right step, and a successful redeem adds totalDiscount to a saved total in
 * preferences.
 */
package me.garrevio.apc.ui.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and for the discount field, and dispatches on view
 * id in onClick.
 */
public class RedeemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fetches the user when the start button is pressed; every outcome except an unauthorized
     * response ends on the info screen.
     */
    private AsyncHttpClient getUserHttpClient;
    /**
     * Checks the typed code and loads the discount options; its onStart sets checkingSecret to
     * true.
     */
    private AsyncHttpClient checkSecretCode;
    /**
     * Sends the final redeem request; its onStart sets checkingSecret to false.
     */
    private AsyncHttpClient checkRedeem;

    private SharedPreferences prefs;

    private View infoLayout;
    private View introLayout;
    private View codeLayout;
    private View loadingLayout;
    private View discountLayout;
    private View successLayout;
    private View errorLayout;
    private View errorInternetLayout;
    private ImageView discountIcon;

    private EditText codeView;
    private EditText amountView;
    private EditText priceView;
    private TextView currencySave;
    private TextView currencyBill;
    private TextView totalSaved;
    private TextView totalBill;
    private TextView transactionNumber;
    private TextView discountView;

    /**
     * Holds the uppercased code from the code field, replaced by the server's value after a
     * successful check, and is sent with every redeem request.
     */
    private String secret;
    private String id;
    /**
     * Starts as the intent's "type" extra and is overwritten by the code-check response, so later
     * requests send the server's value.
     */
    private String type;

    /**
     * Chooses what the try-again and internet buttons do: true returns to or repeats the code
     * check, false returns to or repeats the redeem step.
     */
    private boolean checkingSecret = true;

    /**
     * Last parsed value of the amount field, and 0 while the field is empty.
     */
    private int amount = 0;

    /**
     * Chosen percent, or -1 when the code check returned no options and the user types a price
     * instead.
     */
    private int discount = 0;

    /**
     * Typed price in price mode; 0 while the price field is empty.
     */
    private int price = 0;

    /**
     * Percent options from the last successful code check, in server order.
     */
    private List<Integer> discounts;

    /**
     * Index into discounts that the dialog preselects.
     */
    private int selectDiscount = 0;

    /**
     * Result of the last setDiscount call; it is sent to nothing but is added to the saved total
     * on success.
     */
    private int totalDiscount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        // A missing "id" extra becomes the string "0".
        id = String.valueOf(getIntent().getIntExtra("id", 0));
        type = getIntent().getStringExtra("type");
        discounts = new ArrayList<>();

        prefs = ((APC) getApplication()).getPreferences();

        String venueName = getIntent().getStringExtra("name");

        ((TextView) findViewById(R.id.name)).setText(venueName);
        ((TextView) findViewById(R.id.name_2)).setText(venueName);
        ((TextView) findViewById(R.id.venue_name)).setText(venueName);

        codeView = (EditText) findViewById(R.id.code);

        // Forces typed letters to upper case and caps the code at 6 characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter(6);

        codeView.setFilters(filters);

        amountView = (EditText) findViewById(R.id.amount);
        priceView = (EditText) findViewById(R.id.price);

        discountView = (TextView) findViewById(R.id.discount);

        infoLayout = findViewById(R.id.info_layout);
        introLayout = findViewById(R.id.intro_layout);
        codeLayout = findViewById(R.id.code_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        discountLayout = findViewById(R.id.discount_layout);
        successLayout = findViewById(R.id.success);
        errorLayout = findViewById(R.id.error_layout);
        errorInternetLayout = findViewById(R.id.error_internet);

        totalSaved = (TextView) findViewById(R.id.total_saved);
        totalBill = (TextView) findViewById(R.id.total_bill);

        currencySave = (TextView) findViewById(R.id.currency_save);
        currencyBill = (TextView) findViewById(R.id.currency_bill);

        transactionNumber = (TextView) findViewById(R.id.transaction_id);

        discountIcon = (ImageView) findViewById(R.id.discount_icon);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back_2).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.next_step).setOnClickListener(this);
        findViewById(R.id.redeem).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.try_again).setOnClickListener(this);
        findViewById(R.id.internet).setOnClickListener(this);
        findViewById(R.id.back_info).setOnClickListener(this);
        findViewById(R.id.next_info).setOnClickListener(this);

        discountView.setOnClickListener(this);

        getUserHttpClient = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
            }

            @Override
            public void onSuccess(String result, int code) {
                try {
                    JSONObject object = new JSONObject(result);
                    // An authorized reply shows the info screen even when it is not a success; the
                    // token is stored only on success.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            JsonUtils.getToken(prefs, object);
                        }
                        setInfoView();
                    } else {
                        ExpiredActivity.start(RedeemActivity.this, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setInfoView();
                }
            }

            @Override
            public void onFailed(String error) {
                setInfoView();
            }
        };
        // Both outcomes of a failed check lead back to this request: the internet button resends
        // it and the try-again button returns to code entry.
        checkSecretCode = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
                checkingSecret = true;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String result, int statusCode) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            type = object.optString("type");
                            // Clearing first keeps a repeated check from appending to the options
                            // of an earlier one.
                            discounts.clear();
                            JSONArray discountsArray = object.optJSONArray("discounts");
                            if (discountsArray != null) {
                                for (int i = 0; i < discountsArray.length(); i++) {
                                    // optInt yields 0 for an entry that is not a number.
                                    discounts.add(discountsArray.optInt(i));
                                }
                            }
                            secret = object.optString("secret");
                            String currency = object.optString("currency");

                            currencySave.setText(currency);
                            currencyBill.setText(currency);

                            // With options present, percent mode starts on the first one; for
                            // example, options [10, 15] select 10 at index 0.
                            if (discounts.size() > 0) {
                                discount = discounts.get(0);
                                selectDiscount = 0;
                                discountIcon.setImageResource(R.drawable.ic_form_discount);
                                discountView.setText(discount + " %");
                                discountView.setVisibility(View.VISIBLE);
                                priceView.setVisibility(View.GONE);
                            } else {
                                // Price mode is marked by discount = -1, which calcTotalDiscount
                                // and the redeem request both test.
                                discount = -1;
                                price = 0;
                                discountIcon.setImageResource(R.drawable.ic_form_discount_price);
                                priceView.setText("");
                                priceView.setHint(getString(R.string.hint_discount) + " (" + currency + ")");
                                discountView.setVisibility(View.GONE);
                                priceView.setVisibility(View.VISIBLE);
                            }

                            amountView.setText("");

                            // Recomputes the totals from the now cleared fields before the
                            // discount screen is shown.
                            setDiscount();

                            setDiscountView();
                        } else {
                            setError();
                        }
                    } else {
                        ExpiredActivity.start(RedeemActivity.this, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setError();
                }
            }

            @Override
            public void onFailed(String error) {
                setInternetError();
            }
        };
        checkRedeem = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
                checkingSecret = false;
            }

            @Override
            public void onSuccess(String result, int statusCode) {
                try {
                    JSONObject object = new JSONObject(result);
                    // An unauthorized reply hands the server message to ExpiredActivity instead of
                    // showing any redeem screen.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            transactionNumber.setText(object.optString("transactionId"));

                            // Adds the last computed totalDiscount to the stored total; for
                            // example, saved 120 and totalDiscount 15 store 135.
                            int currentSave = prefs.getInt("saved", 0);
                            prefs.edit().putInt("saved", currentSave + totalDiscount).apply();

                            setSuccess();
                        } else {
                            setError();
                        }
                    } else {
                        ExpiredActivity.start(RedeemActivity.this, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setError();
                }
            }

            @Override
            public void onFailed(String error) {
                setInternetError();
            }
        };

        // Any edit to the amount or price field recomputes both totals at once.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setDiscount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        amountView.addTextChangedListener(textWatcher);
        priceView.addTextChangedListener(textWatcher);

        CircleImageView photo = (CircleImageView) findViewById(R.id.user_photo);
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userNumber = (TextView) findViewById(R.id.apc_number);

        String storedPicture = prefs.getString("picture", "");
        // A stored value that does not start with "http" is treated as a file name and put after
        // the uploads path.
        String userPicture = storedPicture.startsWith("http") ? storedPicture : "https://api.service-host.example/uploads/users/original/" + storedPicture;

        Glide.with(this)
                .load(userPicture)
                .error(R.drawable.ic_photo_logo_placeholder)
                .centerCrop()
                .into(photo);
        // Missing names fall back to empty strings, so the label may be just a space.
        userName.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
        userNumber.setText(prefs.getString("epc_number", ""));

        // Keeps the keyboard closed when the screen opens, even though the code field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        // The back, back_info and close buttons all leave the activity.
        switch (view.getId()) {
            case R.id.back:
            case R.id.back_info:
            case R.id.close:
                onBackPressed();
                break;
            case R.id.back_2:
                // Returns to code entry and sets checkingSecret, so a later retry targets the code
                // check again.
                setCodeView();
                checkingSecret = true;
                break;
            case R.id.start:
                getUserHttpClient.execute("https://api.service-host.example/api/user/get", ParamsUtils.tokenToParams(prefs));
                break;
            case R.id.next_info:
                setCodeView();
                break;
            case R.id.next_step:
                // Uppercasing also covers text that reaches the field without passing through the
                // AllCaps filter; an empty code only refocuses the field and sends nothing.
                secret = codeView.getText().toString().toUpperCase();
                if (secret.equals("")) {
                    codeView.requestFocus();
                    return;
                }
                checkSecretCode.execute("https://api.service-host.example/api/redeem/check_key", ParamsUtils.secretToParams(prefs, secret, type, id));
                break;
            case R.id.redeem:
                // Price mode sends the typed price, and percentage mode sends the chosen percent.
                // Both send the amount in the field, 0 when it is empty.
                if (discount == -1) {
                    checkRedeem.execute("https://api.service-host.example/api/v2/redeem/check_discount", ParamsUtils.priceToParams(prefs, secret, String.valueOf(amount), String.valueOf(price), type, id));
                } else {
                    checkRedeem.execute("https://api.service-host.example/api/v2/redeem/check_discount", ParamsUtils.discountToParams(prefs, secret, String.valueOf(amount), String.valueOf(discount), type, id));
                }
                break;
            case R.id.try_again:
                // Goes back to the step that failed without sending a request.
                if (checkingSecret) {
                    setCodeView();
                } else {
                    setDiscountView();
                }
                break;
            case R.id.internet:
                // Resends the last request with the stored secret and the amount, price and
                // discount from the last recomputation.
                if (checkingSecret) {
                    checkSecretCode.execute("https://api.service-host.example/api/redeem/check_key", ParamsUtils.secretToParams(prefs, secret, type, id));
                } else {
                    if (discount == -1) {
                        checkRedeem.execute("https://api.service-host.example/api/v2/redeem/check_discount", ParamsUtils.priceToParams(prefs, secret, String.valueOf(amount), String.valueOf(price), type, id));
                    } else {
                        checkRedeem.execute("https://api.service-host.example/api/v2/redeem/check_discount", ParamsUtils.discountToParams(prefs, secret, String.valueOf(amount), String.valueOf(discount), type, id));
                    }
                }
                break;
            case R.id.discount:
                // Labels each option as the percent followed by " %"; the selectDiscount index is
                // preselected.
                String[] items = new String[discounts.size()];
                for (int i = 0; i < discounts.size(); i++) {
                    items[i] = String.valueOf(discounts.get(i)) + " %";
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_discount)
                        .setSingleChoiceItems(items, selectDiscount, (dialogInterface, i) -> {
                            // Choosing an option updates the percent, its label and both totals,
                            // then closes the dialog.
                            selectDiscount = i;
                            discount = discounts.get(i);
                            discountView.setText(discount + " %");
                            setDiscount();
                            dialogInterface.dismiss();
                        }).create()
                        .show();
                break;
        }
    }

    /**
     * Writes the saved total and the bill; for example, amount 200 at 15 percent shows 30 saved
     * and 170 to pay, and in price mode amount 200 with price 50 shows 50 and 150.
     */
    @SuppressLint("SetTextI18n")
    private void setDiscount() {
        totalDiscount = getTotalDiscount();
        // A total of 0 or less shows 0 saved and the full amount as the bill.
        if (totalDiscount > 0) {
            totalSaved.setText("" + totalDiscount);
            totalBill.setText("" + (amount - totalDiscount));
        } else {
            totalSaved.setText("0");
            totalBill.setText("" + amount);
        }
    }

    /**
     * An empty amount field stores and computes an amount of 0 and moves focus back to the field.
     * Otherwise it parses the field and stores the result in amount.
     */
    private int getTotalDiscount() {
        String amountString = amountView.getText().toString();
        if (amountString.equals("")) {
            amountView.requestFocus();
            amount = 0;
            return calcTotalDiscount(0);
        } else {
            // Integer.parseInt throws NumberFormatException for text that is not a plain int,
            // including a value beyond the int range.
            amount = Integer.parseInt(amountString);
            return calcTotalDiscount(amount);
        }
    }

    /**
     * The parameter shadows the amount field; getTotalDiscount passes in the value it has just
     * stored there.
     */
    private int calcTotalDiscount(int amount) {
        // A discount of -1 means the user enters the discounted value directly
        if (discount == -1) {
            String priceString = priceView.getText().toString();
            if (priceString.equals("")) {
                // An empty price field counts as no discount, and a price of 0 is sent.
                price = 0;
                return 0;
            } else {
                // In price mode the typed price is the saving itself, whatever the amount is.
                price = Integer.parseInt(priceString);
                return price;
            }
        }
        // The cast truncates; for example, amount 199 at 15 percent gives 29.85, which becomes 29.
        return (int) (amount * ((double) discount / 100.0));
    }

    private void setInfoView() {
        hideLayouts();
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void setCodeView() {
        hideLayouts();
        codeLayout.setVisibility(View.VISIBLE);
    }

    private void setDiscountView() {
        hideLayouts();
        discountLayout.setVisibility(View.VISIBLE);
    }

    private void setLoading() {
        hideLayouts();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setInternetError() {
        hideLayouts();
        errorInternetLayout.setVisibility(View.VISIBLE);
    }

    private void setError() {
        hideLayouts();
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void setSuccess() {
        hideLayouts();
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Info and intro are removed from layout, while the other screens are made invisible and keep
     * their space; the intro layout is only ever hidden here.
     */
    private void hideLayouts() {
        infoLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        discountLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        errorInternetLayout.setVisibility(View.INVISIBLE);
    }
}

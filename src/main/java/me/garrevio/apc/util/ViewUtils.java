package me.garrevio.apc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.view.Tag;

/**
 * Static helpers for the dialer, mail, maps and browser intents, messages, tab fonts and tag chips.
 */
public class ViewUtils {
    private static final String LIGHT_FONT = "sans-serif-light";

    /**
     * Opens the dialer with the number filled in. Blank numbers are ignored.
     */
    public static void dial(Context context, String phone) {
        if (isBlank(phone)) return;
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone.trim()))));
    }

    /**
     * One number is dialled at once; several are offered in a list first.
     */
    public static void dial(final Context context, String[] phones) {
        final String[] items = clean(phones);
        if (items.length == 1) {
            dial(context, items[0]);
        } else if (items.length > 1) {
            new AlertDialog.Builder(context)
                    .setItems(items, (dialog, which) -> dial(context, items[which]))
                    .create().show();
        }
    }

    /**
     * Opens a mail client with the address as recipient. Blank addresses are ignored.
     */
    public static void email(Context context, String email) {
        if (isBlank(email)) return;
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())));
    }

    /**
     * One address is used at once; several are offered in a list first.
     */
    public static void email(final Context context, String[] emails) {
        final String[] items = clean(emails);
        if (items.length == 1) {
            email(context, items[0]);
        } else if (items.length > 1) {
            new AlertDialog.Builder(context)
                    .setItems(items, (dialog, which) -> email(context, items[which]))
                    .create().show();
        }
    }

    /**
     * Shows "lat,lng" labelled with name in Google Maps, or in the browser when the app is missing.
     */
    public static void onLocation(Context context, String name, String latLng) {
        if (isBlank(latLng)) return;
        String query = latLng.trim() + (isBlank(name) ? "" : "(" + Uri.encode(name.trim()) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + latLng.trim() + "?q=" + query + "&z=16"));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?q=" + query + "&z=16"));
        }
        start(context, intent);
    }

    /**
     * Opens the site in the browser; "http://" is added when the address has no scheme.
     */
    public static void website(Context context, String url) {
        if (isBlank(url)) return;
        String address = url.trim();
        if (!address.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) address = "http://" + address;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Shows the message in a Snackbar at the bottom of the activity.
     */
    public static void showMessage(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sets the light font on every tab title. Call it again after setupWithViewPager, which
     * rebuilds the tabs.
     */
    public static void setTabFondStyle(TabLayout tabLayout) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        setLightFont(tabLayout.getChildAt(0), Typeface.create(LIGHT_FONT, Typeface.NORMAL));
    }

    private static void setLightFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setLightFont(group.getChildAt(i), typeface);
        }
    }

    /**
     * A read-only chip for a FlowLayout, styled as the filter sheets' tags.
     */
    public static View getTagView(Context context, Tag tag) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_margin_top),
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_margin_right),
                0);

        TextView tagView = new TextView(context);
        tagView.setLayoutParams(params);
        tagView.setText(tag.getName());
        tagView.setSelected(tag.isSelected());
        tagView.setTextColor(tag.isSelected() ? Color.rgb(255, 255, 255) : Color.rgb(77, 86, 98));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setBackgroundResource(R.drawable.ic_filter_light);
        tagView.setTypeface(Typeface.create(LIGHT_FONT, Typeface.NORMAL));
        tagView.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_left),
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_top),
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_right),
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_bottom));
        return tagView;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this", Toast.LENGTH_SHORT).show();
        }
    }

    private static String[] clean(String[] values) {
        List<String> list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (!isBlank(value)) list.add(value.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

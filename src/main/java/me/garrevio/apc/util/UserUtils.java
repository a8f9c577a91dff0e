/*
 * Holds the preference key names for user profile fields and saves and reads the session token in
 * SharedPreferences. Both the token's key and its value are written as Base64 text, so the token
 * can only be found by encoding the key the same way.
 */
package me.garrevio.apc.util;

import android.content.SharedPreferences;
import android.util.Base64;

public class UserUtils {

    /**
     * Of these keys, only TOKEN is used in this class.
     */
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String PICTURE = "picture";
    public static final String F_NAME = "first_name";
    public static final String L_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String H_PHONE = "home_phone";
    public static final String W_PHONE = "work_phone";
    public static final String M_PHONE = "mobile_phone";
    public static final String ADDRESS = "address";
    public static final String GENDER = "gender";
    public static final String DATE = "date_of_birth";
    public static final String EPC_NUMBER = "epc_number";
    public static final String PARTNERS = "partners";
    public static final String EXPIRES = "expires";
    public static final String CARD_PRICE = "card_price";
    public static final String MEMBER_TYPE = "membership_type";
    public static final String MEMBER_COUNT = "member_children_count";
    public static final String NOTIFICATION = "notification";
    public static final String SAVED = "saved";
    public static final String NOTIFICATIONS_NEW = "notifications_new";

    /**
     * Turns the string into bytes with the platform default charset, then into Base64. With
     * DEFAULT flags the output is line-wrapped and ends with a newline, and that newline is part
     * of the stored key.
     */
    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /**
     * Reverses encode, using the same default charset for the returned string.
     */
    private static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT));
    }

    /**
     * The key itself is stored encoded, so a plain "token" lookup would miss it. apply updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void saveToken(SharedPreferences preferences, String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(encode(UserUtils.TOKEN), encode(token));
        editor.apply();
    }

    /**
     * Looks the value up under the encoded key and decodes whatever string comes back.
     */
    public static String getToken(SharedPreferences preferences) {
        return decode(preferences.getString(encode(UserUtils.TOKEN), ""));
    }
}

/*
 * Builds the ordered lists of name/value Param pairs that the network calls send. Every builder
 * except the login and email ones first reads the stored token through UserUtils.getToken and puts
 * it first in the list, then adds the call's own fields. Each call creates and returns a new
 * ArrayList, and no state is kept between calls.
 */
package me.garrevio.apc.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.network.Param;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.util.enums.Type;

public class ParamsUtils {

    /**
     * Only the login builder adds the fixed device_type value "android", and it sends no token.
     */
    public static List<Param> loginToParams(String email, String password){
        List<Param> params = new ArrayList<>();
        params.add(new Param("email", email));
        params.add(new Param("password", password));
        params.add(new Param("device_type", "android"));
        return params;
    }

    public static List<Param> emailToParams(String email){
        List<Param> params = new ArrayList<>();
        params.add(new Param("email", email));
        return params;
    }

    public static List<Param> tokenToParams(SharedPreferences sharedPreferences){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        return params;
    }

    public static List<Param> searchToParams(SharedPreferences sharedPreferences, String pattern){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("search_string", pattern));
        return params;
    }

    /**
     * Adds the token, the id as text and a type name chosen from the enum, then a remove flag. A
     * null type throws NullPointerException at the switch.
     */
    public static List<Param> favoriteToParams(SharedPreferences sharedPreferences, int id, Type type, boolean isFavorite){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        // Concatenating with an empty string turns the int into its decimal text, so 42 is sent as
        // "42".
        params.add(new Param("id", id + ""));
        // Maps each of the six listed enum values to its singular server name, for example
        // SPECIAL_OFFERS becomes "special_offer". A value not listed here adds no type entry at
        // all.
        switch (type){
            case EVENTS:
                params.add(new Param("type", "event"));
                break;
            case TICKETS:
                params.add(new Param("type", "ticket"));
                break;
            case DEALS:
                params.add(new Param("type", "deal"));
                break;
            case CLUBS:
                params.add(new Param("type", "club"));
                break;
            case SPORTS:
                params.add(new Param("type", "sport"));
                break;
            case SPECIAL_OFFERS:
                params.add(new Param("type", "special_offer"));
                break;
        }
        // The flag gives the item's current state: an item that is already a favorite sends
        // remove=1, and one that is not sends remove=0.
        if (isFavorite){
            params.add(new Param("remove", "1"));
        } else {
            params.add(new Param("remove", "0"));
        }
        return params;
    }
    
    /**
     * The secret, type and type_id strings are passed through unchanged after the token.
     */
    public static List<Param> secretToParams(SharedPreferences sharedPreferences, String secret, String type, String typeId){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("secret_code", secret));
        params.add(new Param("type", type));
        params.add(new Param("type_id", typeId));
        return params;
    }

    /**
     * The secret goes under the hyphenated key check-in-secret-code, unlike the underscored keys
     * the other builders use.
     */
    public static List<Param> checkCodeToParams(SharedPreferences sharedPreferences, String secret, String clubId){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("check-in-secret-code", secret));
        params.add(new Param("club_id", clubId));
        return params;
    }

    /**
     * The new password is sent as password and the old one as current_password.
     */
    public static List<Param> changePasswordToParams(SharedPreferences sharedPreferences, String password, String currentPassword){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("password", password));
        params.add(new Param("current_password", currentPassword));
        return params;
    }


    /**
     * The bill is sent under the key amount. This builder differs from priceToParams only in
     * sending discount where that one sends price.
     */
    public static List<Param> discountToParams(SharedPreferences sharedPreferences, String code, String bill, String discount, String type, String typeId){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("secret_code", code));
        params.add(new Param("amount", bill));
        params.add(new Param("discount", discount));
        params.add(new Param("type", type));
        params.add(new Param("type_id", typeId));
        return params;
    }

    /**
     * Keeps the same order as discountToParams: token, secret_code, amount, then price, type and
     * type_id.
     */
    public static List<Param> priceToParams(SharedPreferences sharedPreferences, String code, String bill, String price, String type, String typeId){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("secret_code", code));
        params.add(new Param("amount", bill));
        params.add(new Param("price", price));
        params.add(new Param("type", type));
        params.add(new Param("type_id", typeId));
        return params;
    }

    public static List<Param> feedbackToParams(SharedPreferences sharedPreferences, String title, String text){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("title", title));
        params.add(new Param("text", text));
        return params;
    }

    public static List<Param> fcmTokenToParams(SharedPreferences sharedPreferences, String fcmToken){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("fcm_token", fcmToken));
        return params;
    }

    /**
     * The type is sent as the string returned by ClickType.getValue, so a null type throws before
     * the list is returned.
     */
    public static List<Param> saveClickToParams(SharedPreferences sharedPreferences, String id, ClickType type){
        String token = UserUtils.getToken(sharedPreferences);
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", token));
        params.add(new Param("id", id));
        params.add(new Param("type", type.getValue()));
        return params;
    }
}

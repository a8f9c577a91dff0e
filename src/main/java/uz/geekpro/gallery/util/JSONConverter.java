/*
 * Converts between a List of Photo and a JSONArray so that a photo list can travel as one string,
 * such as an Intent extra. Both methods append to the collection they are given rather than
 * replacing its contents. They use the same keys (folder, name, url, thumb and full), so a list
 * written by one is read back by the other with the same fields.
 */
package uz.geekpro.gallery.util;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONConverter {
    public static void photosListToJSONArray(List<Photo> photos, JSONArray array) {
        for (int i = 0, length = photos.size(); i < length; i++) {
            try {
                JSONObject object = new JSONObject();
                Photo photo = photos.get(i);
                object.put("folder", photo.getFolder());
                object.put("name", photo.getName());
                object.put("url", photo.getUrl());
                object.put("thumb", photo.getFolderThumb());
                object.put("full", photo.getFolderFull());
                Log.d("photo", object.toString());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void JSONArrayToPhotosList(JSONArray array, List<Photo> photos) {
        for (int i = 0, length = array.length(); i < length; i++) {
            try {
                // optJSONObject returns null for an entry that is not an object, so toString
                // throws and the catch skips that entry; a missing key reads as an empty string
                // through optString.
                JSONObject object = array.optJSONObject(i);
                Log.d("photo", object.toString());
                photos.add(new Photo(
                        object.optString("folder"),
                        object.optString("name"),
                        object.optString("url"),
                        object.optString("thumb"),
                        object.optString("full")
                ));
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }
}

/*
 * Turns one raw notification record into a typed entry. The type string is mapped to a Type value,
 * the numeric status to READ or NOT_READ, and a relative logo path to a full URL. getTypeText then
 * gives a localised label for that type. setReadStatus lets the caller switch an entry to read.
 */
package me.garrevio.apc.widgets.view;

import android.content.Context;

import me.garrevio.apc.R;
import me.garrevio.apc.util.enums.Type;

public class Notification {
    public static final int READ = 1;
    public static final int NOT_READ = 2;

    private Type type;
    private int id;
    private String logo;
    private String message;
    private String time;
    private int status;
    private int typeId;

    public Notification(int _id, String _type, String _message, String _time, String _logo, int _status, int _typeId) {
        type = null;
        id = _id;
        message = _message;
        time = _time;
        // A logo not starting with "http" is appended directly to the media host, so it must begin
        // with a slash to form a valid path.
        logo = _logo.startsWith("http") ? _logo : "http://media.example" + _logo;
        // Only 0 means read; any other status, such as 1 or -1, becomes NOT_READ.
        status = (_status == 0) ? READ : NOT_READ;
        typeId = _typeId;

        // Type strings not listed here leave type null. Matching is case-sensitive, so "Sport"
        // also stays null. Note that "venue" maps to DEALS.
        switch (_type) {
            case "sport": type = Type.SPORTS; break;
            case "deal": type = Type.SPECIAL_OFFERS; break;
            case "event": type = Type.EVENTS; break;
            case "club": type = Type.CLUBS; break;
            case "venue": type = Type.DEALS; break;
            case "ticket": type = Type.TICKETS; break;
            case "news": type = Type.NEWS; break;
        }
    }

    public int getId() {
        return id;
    }

    public String getTypeText(Context _context) {
        // A null type, which comes from an unlisted type string, gets the fixed label "message"
        // instead of a resource string.
        if (type == null) return "message";
        switch (type) {
            case SPORTS: return _context.getString(R.string.menu_sports);
            case SPECIAL_OFFERS: return _context.getString(R.string.menu_special_offers);
            case EVENTS: return _context.getString(R.string.menu_events);
            case TICKETS: return _context.getString(R.string.menu_tickets);
            case CLUBS: return _context.getString(R.string.menu_clubs);
            case DEALS: return _context.getString(R.string.menu_deals);
            case NEWS: return _context.getString(R.string.menu_news);
            // Any other Type value gets an empty label.
            default: return "";
        }
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getLogo() {
        return logo;
    }

    public int getStatus() {
        return status;
    }

    public void setReadStatus() {
        status = READ;
    }

    public boolean isNotRead() {
        return status == NOT_READ;
    }

    public int getTypeId() {
        return typeId;
    }

    public Type getType() {
        return type;
    }
}

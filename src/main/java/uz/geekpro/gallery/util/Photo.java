/*
 * Holds where one photo lives and builds its thumbnail and full-size addresses. A photo is
 * described either by a direct url, or by a folder or a thumb/full base plus a file name. The
 * constructors fill unused fields with empty strings so that getSmall and getOriginal can test
 * them with equals. The string constants are base folders for several kinds of content.
 */
package uz.geekpro.gallery.util;

public class Photo {
    private String folder;
    private String name;
    private String url;
    private String folderThumb;
    private String folderFull;

    public static final String NEWS_PHOTO = "http://portal.example/uploads/news/";
    public static final String CLUB_PHOTO = "http://portal.example/uploads/clubs/";
    public static final String EVENT_PHOTO = "http://portal.example/uploads/events/";
    public static final String DEAL_PHOTO = "http://portal.example/uploads/venues/";
    public static final String SPORT_PHOTO = "http://portal.example/uploads/sports/";
    public static final String TICKET_PHOTO = "http://portal.example/uploads/tickets/";
    public static final String SPECIAL_OFFER_PHOTO = "http://portal.example/uploads/deals/";

    public Photo(String url) {
        folder = "";
        name = "";
        this.url = url;
        folderThumb = "";
        folderFull = "";
    }

    public Photo(String folder, String name) {
        this.folder = folder;
        this.name = name;
        this.url = "";
        folderThumb = "";
        folderFull = "";
    }

    public Photo(String name, String folderThumb, String folderFull) {
        folder = "";
        this.name = name;
        this.url = "";
        this.folderThumb = folderThumb;
        this.folderFull = folderFull;
    }

    public Photo(String folder, String name, String url, String folderThumb, String folderFull) {
        this.folder = folder;
        this.name = name;
        this.url = url;
        this.folderThumb = folderThumb;
        this.folderFull = folderFull;
    }

    String getUrl() {
        return url;
    }

    String getFolder() {
        return folder;
    }

    String getName() {
        return name;
    }

    public String getFolderThumb() {
        return folderThumb;
    }

    public String getFolderFull() {
        return folderFull;
    }

    /**
     * A non-empty url is returned as it is. Otherwise a usable folderThumb is prefixed to name,
     * and when folderThumb is empty or only the bare host, the 150 size folder under folder is
     * used. For example, folder "F/", name "a.jpg" and folderThumb "" give "F/photos/150/a.jpg".
     */
    public String getSmall() {
        if (getUrl().equals("")) {
            if (folderThumb.equals("") || folderThumb.equals("http://portal.example"))
                return folder + "photos/150/" + name;
            else return folderThumb + name;
        } else {
            return getUrl();
        }
    }

    /**
     * Makes the same choice as getSmall, but with folderFull and the photos/original path.
     */
    public String getOriginal() {
        if (getUrl().equals("")) {
            if (folderFull.equals("") || folderFull.equals("http://portal.example"))
                return folder + "photos/original/" + name;
            else return folderFull + name;
        } else {
            return getUrl();
        }
    }
}

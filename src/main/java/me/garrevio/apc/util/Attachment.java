package me.garrevio.apc.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;

/**
 * A file picked for feedback. The name comes from the ContentResolver (OpenableColumns), the
 * content is read through it as well. getPath() is null when the pick cannot be read.
 */
public class Attachment {
    /** Request code MainActivity.onActivityResult handles for the picked file. */
    public static final int REQUEST_CODE = 707;

    private final ContentResolver resolver;
    private final Uri uri;
    private String name;
    private String path;
    private String mimeType;

    /**
     * Reads name, path and type of the picked uri. Throws URISyntaxException for a uri that
     * is neither a file nor a content uri, or a file uri that is not a valid absolute URI.
     */
    public Attachment(MainActivity activity, Uri uri) throws URISyntaxException {
        if (uri == null) throw new NullPointerException("No file uri");
        this.resolver = activity.getApplicationContext().getContentResolver();
        this.uri = uri;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            File file;
            try {
                file = new File(new URI(uri.toString()));
            } catch (IllegalArgumentException e) {
                throw new URISyntaxException(uri.toString(), e.getMessage());
            }
            name = file.getName();
            if (file.isFile() && file.canRead()) {
                path = file.getAbsolutePath();
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            readColumns();
            if (path == null && canOpen()) path = uri.toString();
            mimeType = resolver.getType(uri);
        } else {
            throw new URISyntaxException(uri.toString(), "Unsupported scheme " + scheme);
        }
        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "attachment";
        if (mimeType == null) mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType == null) mimeType = "application/octet-stream";
    }

    /**
     * Opens the system picker for any openable file; the result comes back to MainActivity with
     * REQUEST_CODE.
     */
    public static void showChooser(MainActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.text_btn_attachment)),
                REQUEST_CODE);
    }

    private void readColumns() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return;
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index != -1 && !cursor.isNull(index)) name = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index != -1 && !cursor.isNull(index)) {
                File file = new File(cursor.getString(index));
                if (file.isFile() && file.canRead()) path = file.getAbsolutePath();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private boolean canOpen() {
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) return false;
            in.close();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The content of the file; the caller closes the stream.
     */
    public InputStream openStream() throws IOException {
        if (path == null) throw new FileNotFoundException("Attachment is not readable: " + uri);
        if (path.startsWith("/")) return new FileInputStream(path);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
    }

    public String getName() {
        return name;
    }

    /**
     * File system path, or the content uri text when the file is only reachable through the
     * ContentResolver; null when it cannot be read.
     */
    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}

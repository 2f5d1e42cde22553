/*
 * Copies picked content into the app's external folders. Each public method reads the whole Uri
 * into memory, then writes it under the item's display name. A failed read, a failed write or an
 * unknown name source all end in null or a fallback, and never in an exception.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.lanlatra.information.model.UriPic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked content (a content or file Uri) into the app's own folders.
 */
public class UriUtils {

    /** The picked image copied under Pictures: its file: path and its bytes in base64, or null when unreadable. */
    public static UriPic toUriPic(Context context, Uri uri) {
        // The whole stream is held in memory, so the same array is written to disk and
        // base64-encoded, and the Uri is opened only once.
        byte[] data = read(context, uri);
        File file = data == null ? null : write(context, uri, Environment.DIRECTORY_PICTURES, data);
        // NO_WRAP keeps the base64 on one line with no inserted newlines.
        return file == null ? null : new UriPic(Uri.fromFile(file).toString(), Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /** The picked file copied under Documents, named by its display name, or null when unreadable. */
    public static File toFile(Context context, Uri uri) {
        byte[] data = read(context, uri);
        return data == null ? null : write(context, uri, Environment.DIRECTORY_DOCUMENTS, data);
    }

    private static byte[] read(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KiB chunks until read returns -1. A 20480-byte file takes reads of 8192,
            // 8192 and 4096 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static File write(Context context, Uri uri, String folder, byte[] data) {
        // The file is named by the display name, so picking report.pdf twice leaves one copy,
        // overwritten.
        File file = new File(context.getExternalFilesDir(folder), displayName(context, uri));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        // The query asks only for DISPLAY_NAME, so column 0 holds the name.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (Exception e) {
            // no provider answers for the name: the last path segment is used
        }
        return uri.getLastPathSegment();
    }
}

package cn.com.garrania.www;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The host's media scanner, which a device has and Robolectric lacks: an app that targets an SDK
 * below 30 hands the camera a file: URI, and the platform asks the scanner for it first. It
 * answers the file's own URI, and the gallery's file for a picked image.
 */
public class MediaScanner extends ContentProvider {
    /** The file of the image a person picks in the gallery. */
    public static String picked;

    public static void install() {
        // Registered under the media store's authority so the platform's calls for the scanner
        // reach this class.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Whatever method is asked, the answer is the file URI of the path passed in arg, under
        // EXTRA_STREAM.
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {picked});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

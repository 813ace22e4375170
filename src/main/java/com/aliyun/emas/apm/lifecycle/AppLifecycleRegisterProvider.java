/*
 * Uses the content provider's creation as a hook at process start-up to register a
 * LifecycleForwarder with the Application. Everything else is a stub: query and insert return
 * null, update and delete report zero rows, and getType returns a fixed blank type. No data is
 * ever served.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class AppLifecycleRegisterProvider extends ContentProvider {

    public AppLifecycleRegisterProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // getContext can be null before the provider is attached. In that case no callbacks are
        // registered, yet onCreate still reports success.
        Context context = getContext();
        if (context != null) {
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new LifecycleForwarder());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

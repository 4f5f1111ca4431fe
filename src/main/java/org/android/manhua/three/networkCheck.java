/*
 * Shows a long no_network toast over the given activity when Android reports no active network, or
 * one that is not connected. Nothing is returned, so callers cannot act on the result.
 */
package org.android.manhua.three;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells the user when no network is connected.
 */
public class networkCheck {

    static void CheckNetwork(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
    }
}

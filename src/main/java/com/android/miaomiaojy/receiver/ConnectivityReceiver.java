/*
 * Listens for connectivity changes and rebuilds the socket session once a network comes back after
 * being lost. A static flag, shared by every instance of the receiver, is raised when there is no
 * active network or the active type reports DISCONNECTED. A later broadcast that finds a CONNECTED
 * state while the flag is up calls resetConnection and lowers it. resetConnection clears the
 * application's socket and opens a new one, then sends a login JSON built from the stored user
 * name and password. Any exception during handling is logged and ends that broadcast.
 */
package com.android.miaomiaojy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.text.TextUtils;

import com.utils.GsApplication;
import com.utils.Mlog;
import com.utils.services.SocketClientHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:网络监听器
 */
public class ConnectivityReceiver extends BroadcastReceiver
{

    /**
     * Log tag for every message from this receiver.
     */
    public static final String tag = ConnectivityReceiver.class
            .getSimpleName();

    private String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static so a loss seen by one receiver instance is still known when a later instance sees the
     * reconnect.
     */
    private static boolean isNeedRe = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Mlog.i(tag, "onReceive..." + intent.getAction());

            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();

            // No active network means the device is offline, so a reconnect must follow.
            if (activeNetInfo == null)
            {
                Mlog.i(tag, "activeNetwork..." + activeNetInfo);
                isNeedRe = true;
            }
            else
            {
                NetworkInfo wifiInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // If the wifi lookup gives null, getState throws and the catch below
                // ends handling of this broadcast.
                State wifiState = wifiInfo.getState();

                NetworkInfo mobileInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Unlike the wifi lookup, a missing mobile entry is tolerated and gives a null
                // state.
                State mobileState = mobileInfo == null ? null : mobileInfo.getState();

                switch (activeNetInfo.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                        // The null check fails on its own whenever the state is null, because null
                        // never equals DISCONNECTED.
                        if (mobileState != null
                                && mobileState == State.DISCONNECTED)
                        {
                            Mlog.i(tag, "onReceive...mobileState DISCONNECTED");
                            isNeedRe = true;
                        }
                        else if (wifiState != null
                                && mobileState != null
                                && State.CONNECTED != wifiState
                                && State.CONNECTED == mobileState
                                && isNeedRe)
                        {
                            Mlog.i(tag, "onReceive...mobileState CONNECTED");

                            resetConnection(context);
                            isNeedRe = false;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        if (wifiState != null
                                && wifiState == State.DISCONNECTED)
                        {
                            Mlog.i(tag, "onReceive...wifiState DISCONNECTED");
                            isNeedRe = true;
                        }
                        else if (wifiState != null
                                && State.CONNECTED == wifiState
                                && isNeedRe)
                        {
                            Mlog.i(tag, "onReceive...wifiState CONNECTED");
                            // WIFI connected

                            resetConnection(context);
                            isNeedRe = false;
                        }
                        break;
                    // WiMAX is judged by the wifi state, not by a state of its own.
                    case ConnectivityManager.TYPE_WIMAX:
                        if (wifiState != null
                                && wifiState == State.DISCONNECTED)
                        {
                            Mlog.i(tag, "onReceive...TYPE_WIMAX DISCONNECTED");
                            isNeedRe = true;
                        }
                        else if (wifiState != null
                                && State.CONNECTED == wifiState
                                && isNeedRe)
                        {
                            Mlog.i(tag, "onReceive...TYPE_WIMAX CONNECTED");
                            // WIFI connected

                            resetConnection(context);
                            isNeedRe = false;
                        }

                        break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Mlog.i(tag, e.getMessage());
        }

    }

    /**
     * Drops the connection and opens a new one, logging in again with the stored account.
     */
    private void resetConnection(Context context)
    {
        Mlog.i(tag, "Ready to resetConnection...");
        // The application context must be a GsApplication, or the cast throws into the caller's
        // catch.
        GsApplication application = (GsApplication) context.getApplicationContext();
        // The old socket is cleared before the credentials are checked. Without stored
        // credentials, the method returns with no socket open.
        application.clearSocket();
        String userName = application.getUserUtil().getLoginUserName();
        String password = application.getUserUtil().getLoginPassword();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
        {
            return;
        }
        // The method returns null-safely: if no socket comes back, nothing is written.
        SocketClientHelper socket = application.getSocket(3, true);
        String login = makeLoginJson(userName, password);
        if (socket != null && login != null)
        {
            try
            {
                // The login payload is sent as UTF-8 bytes.
                socket.write(2, login.getBytes("utf-8"));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failed write closes the new socket instead of leaving it half open.
                socket.close();
            }
        }
    }

    /**
     * The stored login user name is passed in as userId and becomes the JSON field of that name.
     */
    private String makeLoginJson(String userId, String password)
    {
        String res = null;
        JSONObject object = new JSONObject();
        try
        {
            object.put("userId", userId);
            object.put("password", password);
            object.put("loginType", "1");
            res = object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Returns null if building the JSON fails, and resetConnection then skips the write.
        return res;
    }

}

/*
 * Receives two play-request broadcasts, one carrying a local file path and one carrying a search
 * phrase, and turns them into playback through AudioPlayHelper before bringing FrameworkActivity
 * to the front. If the music service is not running yet, each request is not played here. Instead
 * it is wrapped whole under EXTRA_ACTION_INTENT, with EXTRA_AUTO_START set, and sent to an
 * activity that starts the app. bind registers this instance for both actions and broadcasts a
 * start status, and unbind reverses that with a stop status, so the two must be paired. playLocal
 * is the static sender of the local-path request.
 */
package com.baidu.music.pad.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.URIUtil;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.launch.LaunchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CommondReceiver extends BroadcastReceiver {

    private static final String ACTION_BIND_STATUS = "com.nuance.balerion.action.PLAYER_STATUS";
    private static final String EXTRA_BIND_START = "music_start";
    private static final String EXTRA_BIND_STOP = "music_stop";
    private static final String ACTION_PLAY_ONLINE = "com.nuance.balerion.action.BAIDU_PLAYER_SEARCH_PLAY";

    public static final String EXTRA_BIND = "extra";
    public static final String EXTRA_SEARCH = "search";

    public static final String EXTRA_AUTO_START = "auto_start";
    public static final String EXTRA_ACTION_INTENT = "action_intent";

    // local file path
    public static final String EXTRA_PATH = "path";
    public static final String MIME_TYPE = "audio/*";
    private static final String ACTION_PLAY_LOCAL = "android.media.action.MEDIA_PLAY_FROM_SEARCH";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Set only after a request has been handed to AudioPlayHelper, so an action matching
        // neither branch launches no activity.
        boolean needToFront = false;
        String action = intent.getAction();
        LogUtil.i(CommondReceiver.class.getName(), "action = " + action);

        if (ACTION_PLAY_LOCAL.equals(action)) {
            // A true result means the service was absent and the request was forwarded for later
            // replay, so nothing more happens here.
            if (handleLocalAutoStart(ctx, intent)) {
                return;
            }

            String urlString = intent.getStringExtra(EXTRA_PATH);
            try {
                if (URIUtil.isFileUri(urlString)) {
                    urlString = URIUtil.getPath(urlString);
                }
                urlString = URLDecoder.decode(urlString, "utf-8");

                AudioPlayHelper.playLocalList(urlString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            needToFront = true;
        } else if (ACTION_PLAY_ONLINE.equals(action)) {
            if (handleOnlineAutoStart(ctx, intent)) {
                return;
            }

            String search = intent.getStringExtra(EXTRA_SEARCH);
            // Position 0 makes the search callback prepare the first returned result whenever at
            // least one result was queued.
            AudioPlayHelper.playSearch(0, search);
            needToFront = true;
        }

        if (needToFront) {
            Intent i = new Intent(ctx, FrameworkActivity.class);
            // A receiver's Context is not an Activity, so the activity can only be started with
            // NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
    }

    private boolean handleLocalAutoStart(Context ctx, Intent intent) {
        boolean retVal = false;
        if (MusicServiceController.getService() == null) {
            retVal = true;

            String urlString = intent.getStringExtra(EXTRA_PATH);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.putExtra(EXTRA_AUTO_START, true);
            i.putExtra(EXTRA_ACTION_INTENT, intent);
            i.setDataAndType(Uri.parse(urlString), MIME_TYPE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
        return retVal;
    }

    /**
     * Works like handleLocalAutoStart, but it targets LaunchActivity explicitly instead of
     * resolving a VIEW intent.
     */
    private boolean handleOnlineAutoStart(Context ctx, Intent intent) {
        boolean retVal = false;
        if (MusicServiceController.getService() == null) {
            retVal = true;
            Intent i = new Intent(ctx, LaunchActivity.class);
            i.putExtra(EXTRA_AUTO_START, true);
            i.putExtra(EXTRA_ACTION_INTENT, intent);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
        return retVal;
    }

    public void bind(Context ctx) {
        // Registration comes first so that this instance can receive play requests as soon as the
        // start status goes out.
        register(ctx);

        Intent intent = new Intent(ACTION_BIND_STATUS);
        intent.putExtra(EXTRA_BIND, EXTRA_BIND_START);
        ctx.sendBroadcast(intent);
    }

    public void unbind(Context ctx) {
        unregister(ctx);

        Intent intent = new Intent(ACTION_BIND_STATUS);
        intent.putExtra(EXTRA_BIND, EXTRA_BIND_STOP);
        ctx.sendBroadcast(intent);
    }

    private void register(Context ctx) {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ACTION_PLAY_LOCAL);
        intentfilter.addAction(ACTION_PLAY_ONLINE);
        ctx.registerReceiver(this, intentfilter);
    }

    private void unregister(Context ctx) {
        // Android throws IllegalArgumentException when the receiver was never registered, so
        // unbind is only valid after bind.
        ctx.unregisterReceiver(this);
    }

    public static void playLocal(Context context, Uri uri) {
        // Null and content URIs are dropped without any message. Only other URIs are broadcast, in
        // their string form, which onReceive later turns back into a file path.
        if (uri == null || URIUtil.isContentUri(uri)) {
            return;
        }

        Intent intent = new Intent(ACTION_PLAY_LOCAL);
        intent.putExtra(EXTRA_PATH, uri.toString());
        context.sendBroadcast(intent);
    }
}

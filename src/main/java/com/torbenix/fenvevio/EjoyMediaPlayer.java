/*
 * Plays one audio file at a time through a single static MediaPlayer, guarded by a small state
 * machine. onStart and onStop are synchronized and check playerState first; when a request doesn't
 * fit the current state they reply at once with succ false or was_playing false. startPlaying
 * finds the file in the record directory, starts playback and answers cbid with succ and message.
 * When playback ends on its own, the completion listener releases the player, sets the state back
 * to STOPPED and sends a MEDIA_PLAY event.
 */
package com.torbenix.fenvevio;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyMediaPlayer {
    private static final String TAG = "EjoyMediaPlayer";

    private enum PlayerState {
        STARTING,
        PLAYING,
        STOPPING,
        STOPPED,
    }

    private static PlayerState playerState = PlayerState.STOPPED;
    private static MediaPlayer player;
    private static File playFile;

    /**
     * Every start reply, success or failure, has this shape. A failed put is only logged, so the
     * reply is still sent.
     */
    private static void LuaCallback(int cbid, boolean succ, String msg)
    {
        JSONObject jo = new JSONObject();
        try {
            jo.put("succ", succ);
            jo.put("message", msg);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, jo, null);
    }

    private static void startPlaying(final int cbid, JSONObject jo)
    {
        if (player == null)
            player = new MediaPlayer();

        String format = jo.optString("format", "amr");
        // The name is filename plus format: filename "hello" with no format gives "hello.amr", and
        // a missing filename falls back to "noname".
        String fileName = jo.optString("filename", "noname") + "." + format;
        playFile = new File(EJoyMedia.getRecordDir(), fileName);

        boolean succ = true;
        String msg = "";
        try {
            // Registered before setDataSource. A finished playback then tears the player down and
            // leaves playerState at STOPPED, so the next onStart can go ahead.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (player != null){
                        playerState = PlayerState.STOPPING;
                        if(player.isPlaying())
                            player.stop();
                        player.reset();
                        player.release();
                        playerState = PlayerState.STOPPED;
                        player = null;
                        playFile = null;
                    }
                    // callback when play completion
                    FenveVio.getInstance().onLuaCallback("MEDIA_PLAY", cbid, new JSONObject(), null);
                }
            });
            player.setDataSource(playFile.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any setup failure releases the player and sets it to null; onStart reads player ==
            // null as the signal to go back to STOPPED.
            Log.e(TAG, "Failed to start MediaPlayer", e);
            msg = e.getLocalizedMessage();
            succ = false;
            player.release();
            player = null;
            playFile = null;
        }

        LuaCallback(cbid, succ, msg);
    }

    protected synchronized static void onStart(final int cbid, JSONObject jo)
    {
        switch (playerState) {
            case STARTING:
                LuaCallback(cbid, false, "media player is starting");
                break;
            case PLAYING:
                LuaCallback(cbid, false, "media player is already playing");
                break;
            case STOPPING:
                LuaCallback(cbid, false, "media player is stopping");
                break;
            case STOPPED:
                playerState = PlayerState.STARTING;
                startPlaying(cbid, jo);
                // startPlaying reports errors by leaving player null, not by throwing.
                playerState = (player != null) ? PlayerState.PLAYING : PlayerState.STOPPED;
                break;
        }
    }

    /**
     * Releases and clears the player even if stop or reset throws. was_playing is true only if the
     * player was actually playing at that moment.
     */
    private static void stopPlaying(int cbid)
    {
        boolean wasPlaying = false;
        if (player != null)
        {
            try {
                if (player.isPlaying()) {
                    playerState = PlayerState.STOPPING;
                    wasPlaying = true;
                    player.stop();
                }
                player.reset();
                player.release();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to stop MediaPlayer", e);
            }
            finally {
                playerState = PlayerState.STOPPED;
                player = null;
                playFile = null;
            }
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("was_playing", wasPlaying);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, jo, null);
    }

    protected synchronized static void onStop(int cbid)
    {
        switch (playerState) {
            case STARTING:
            case PLAYING:
                playerState = PlayerState.STOPPING;
                stopPlaying(cbid);
                playerState = PlayerState.STOPPED;
                break;
            case STOPPING:
            case STOPPED:
                // This is also the reply after playback has completed by itself, because the
                // completion listener has already set STOPPED.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("was_playing", false);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to create callback", e);
                }
                LuaCall.onAsyncCallResponse(cbid, jo, null);
                break;
        }
    }
}

/*
 * Plays one stream with LibVLC into the layout's SurfaceView. onCreate builds the library, a
 * player and the media from the link extra, attaches the video output and starts playback.
 * onDestroy releases the player and then the library it was made from.
 */
package com.britetro.skytv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * Plays a recorded file: the "link" extra, with the "name" extra shown over it.
 */
public class VodActivity extends Activity {

    private LibVLC libvlc;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        libvlc = new LibVLC(this, new ArrayList<String>());
        mediaPlayer = new MediaPlayer(libvlc);
        mediaPlayer.setMedia(new Media(libvlc, Uri.parse(getIntent().getStringExtra("link"))));
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView((SurfaceView) findViewById(R.id.surface));
        // The surface is attached before play is called, so playback draws into it from the start.
        vout.attachViews();
        mediaPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes first, then the LibVLC instance it was created with.
        mediaPlayer.release();
        libvlc.release();
    }
}

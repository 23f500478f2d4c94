// Stand-in for libVLC's MediaPlayer (see LibVLC): it keeps its media and the playing state that
// play, pause and stop set, and reports Playing to the listener on each play.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Buffering = 0x103;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    };
    private EventListener listener;
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        if (listener != null) {
            listener.onEvent(new Event(Event.Playing, 100f));
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }
}

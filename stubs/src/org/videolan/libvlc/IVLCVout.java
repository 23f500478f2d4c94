// Stand-in for libVLC's video output (see LibVLC); no video is drawn.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoView);

    void attachViews();

    void detachViews();

    void addCallback(Callback callback);

    void setWindowSize(int width, int height);
}

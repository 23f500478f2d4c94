// Stand-in for libVLC's engine, whose real package needs native libraries that cannot load here.
// It plays nothing: with Media, MediaPlayer and IVLCVout it keeps what the app's code sets.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}

// Stand-in for the image loader under the name the app's code uses; it hands on to Glide 4.9.0:
// a/b(context) = with, a(url) = load, a(options) = apply, a(imageView) = into.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.g.e;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class c_2 {

    private final RequestManager manager;
    private RequestBuilder<Drawable> request;

    private c_2(RequestManager manager) {
        this.manager = manager;
    }

    public static c_2 a(Activity activity) {
        return new c_2(Glide.with(activity));
    }

    public static c_2 b(Context context) {
        return new c_2(Glide.with(context));
    }

    public c_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    public c_2 a(e options) {
        request = request.apply(options);
        return this;
    }

    public void a(ImageView imageView) {
        request.into(imageView);
    }
}

// Stand-in for the image loader's request options (see com.b.a.c_2): Glide's RequestOptions with
// f() one transformation, a(res) the placeholder and b(res) the error image.
package com.b.a.g;

import com.bumptech.glide.request.RequestOptions;

public class e extends RequestOptions {

    public e f() {
        centerCrop();
        return this;
    }

    public e a(int resourceId) {
        placeholder(resourceId);
        return this;
    }

    public e b(int resourceId) {
        error(resourceId);
        return this;
    }
}

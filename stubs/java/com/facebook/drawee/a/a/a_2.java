// Stand-in (stubs/): Fresco's entry to its controller builder, under the name this app calls; it
// hands on to the real Fresco.
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }

    /** A new controller builder for a SimpleDraweeView. */
    public c_2 b() {
        return new c_2(Fresco.newDraweeControllerBuilder());
    }
}

// Stand-in (stubs/): Fresco's controller builder, under the names this app calls; it hands on to
// the real PipelineDraweeControllerBuilder.
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class c_2 {
    private final PipelineDraweeControllerBuilder builder;

    c_2(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    public c_2 a(ImageRequest request) {
        builder.setImageRequest(request);
        return this;
    }

    public c_2 a(boolean autoPlayAnimations) {
        builder.setAutoPlayAnimations(autoPlayAnimations);
        return this;
    }

    public c_2 a(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    public DraweeController c() {
        return builder.build();
    }
}

package cn.sylatec.waike;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's module for the app, from which Glide's compiler makes GlideApp.
 */
@GlideModule
public final class WaikeGlideModule extends AppGlideModule {
}

package com.quadavel.universal.module;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp, GlideRequests and
 * GlideRequest in this package from it, which {@link com.quadavel.universal.ImageLoader} uses.
 */
@GlideModule
public final class AppGlideModuleIMPL extends AppGlideModule {

    /**
     * No Glide modules are declared in the manifest, so it is not scanned for them.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false also skips the manifest scan on Glide's first use.
        return false;
    }
}

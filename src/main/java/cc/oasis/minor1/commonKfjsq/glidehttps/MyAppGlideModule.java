/*
 * A Glide app module, registered through the @GlideModule annotation, that routes GlideUrl loads
 * through the OkHttp client shared by HttpApiClient.
 */
package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // The factory wraps the OkHttp client from HttpApiClient, so GlideUrl to InputStream loads
    // can use that client.
    registry.replace(
            GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpApiClient.getInstance().client));
  }

  /**
   * Returning false stops Glide from also scanning AndroidManifest for legacy modules.
   */
  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }
}

package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@annotation.AppModuleMarker
public final class MyAppGlideModule extends AppGlideModule {

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // The factory wraps the OkHttp client from ProxyModeProvider, so GlideUrl to InputStream loads
    // can use that client.
    registry.y(
            GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ProxyModeProvider.getOkHttpClient()));
  }

  /**
   * Returning false stops Glide from scanning the manifest for GlideModule entries.
   */
  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }
}

/*
 * Static pass-throughs to Glide covering singleton access, cache directories, test-only setup and
 * teardown, and with-methods that return a request manager bound to an Activity, Fragment, Context
 * or View. Each with-method casts Glide's RequestManager to GlideRequests, so it throws
 * ClassCastException if the manager is of another type.
 */
package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideUtil {

  /**
   * Private so the class is never instantiated; it is used only through its static methods.
   */
  private GlideUtil() {
  }

  /**
   * SuppressLint silences the lint warning about calling a VisibleForTesting Glide API from
   * non-test code.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void enableHardwareBitmaps() {
    com.bumptech.glide.Glide.enableHardwareBitmaps();
  }

  @NonNull
  public static Glide getGlide(@NonNull Context context) {
    return Glide.get(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // Returns null when no cache directory is available, as the annotation allows.
    return com.bumptech.glide.Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheDirByName(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
    // Initialises the Glide singleton from builder; like tearDownGlide, it is marked for test use.
    Glide.init(context, builder);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void initGlideLegacy(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownGlide() {
    Glide.tearDown();
  }


  @NonNull
  public static GlideRequests withActivity(@NonNull Activity activity) {
    return (GlideRequests) com.bumptech.glide.Glide.with(activity);
  }

  @Deprecated
  @NonNull
  public static GlideRequests withFragment(@NonNull Fragment fragment) {
    // Uses the deprecated framework Fragment type; withSupportFragment covers the androidx
    // Fragment.
    return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests withContext(@NonNull Context context) {
    // A context that is not an Activity, such as the application context, ties requests to the
    // application lifecycle.
    return (GlideRequests) com.bumptech.glide.Glide.with(context);
  }
  @NonNull
  public static GlideRequests withView(@NonNull View view){
    return (GlideRequests) com.bumptech.glide.Glide.with(view);
  }
  @NonNull
  public static GlideRequests withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests withFragmentActivity(@NonNull FragmentActivity activity) {
    return (GlideRequests) com.bumptech.glide.Glide.with(activity);
  }
}

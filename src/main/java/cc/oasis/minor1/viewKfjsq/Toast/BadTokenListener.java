package cc.oasis.minor1.viewKfjsq.Toast;

import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Callback for a bad token exception caught while showing a {@link Toast}.
 */
public interface BadTokenListener {

	/**
	 * Receives the Toast that failed to show; callers must pass a non-null one.
	 */
	void onBadTokenCaught(@NonNull Toast toast);

}

package cc.oasis.minor1;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Base for fragments hosted by a KfjsqBaseActivity. Subclasses supply the layout, view setup and
 * show/hide callbacks. The event and UI helpers do nothing while no activity is attached.
 */
public abstract class KfjsqBaseFragment extends Fragment {
	protected View rootView;
	public KfjsqBaseActivity activity;
	public final String tag = getClass().getSimpleName();

	/**
	 * Set only by a hint that arrives after the view exists. Once set, onViewCreated no longer
	 * reports the first visibility.
	 */
	private boolean hintReceived;
	/**
	 * True while the last onVisibilityChanged call reported visible, so a hide is only sent after
	 * a show.
	 */
	private boolean visibleNotified;

	protected void trackEvent(String name, Map<String, Object> data) {
		if (this.activity != null) {
			this.activity.trackEvent(name, data);
		}
	}
	protected void logEvent(String category, String action, String label) {
		if (this.activity != null) {
			this.activity.trackSpeedinAd(category, action, label);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is not a KfjsqBaseActivity, so only such
		// activities may host these fragments.
		this.activity = (KfjsqBaseActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.hintReceived = false;
		this.visibleNotified = false;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(this.getLayoutId(), container, false);
		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setupViews(view, savedInstanceState);
		// Hints that come before the view exists are dropped by setUserVisibleHint, so the first
		// visibility is reported here instead.
		if (!this.hintReceived && this.getUserVisibleHint()) {
			this.onVisibilityChanged(true);
			this.visibleNotified = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.rootView = null;
		this.hintReceived = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// No view yet means subclasses cannot handle the change, so the hint is left for
		// onViewCreated.
		if (this.rootView == null) {
			return;
		}
		this.hintReceived = true;
		// Every true hint is reported, even a repeated one. A false hint is reported only after a
		// reported true.
		if (isVisibleToUser) {
			this.onVisibilityChanged(true);
			this.visibleNotified = true;
		} else if (this.visibleNotified) {
			this.onVisibilityChanged(false);
			this.visibleNotified = false;
		}
	}

	protected void reportEvent(String action, String label) {
		if (this.activity != null) {
			this.activity.trackAdRequest(action, label);
		}
	}

	protected void showToast(String message) {
		// Skipped while the activity is finishing, so a closing screen gets no toast.
		if (this.activity == null || this.activity.isFinishing()) {
			return;
		}
		this.activity.showToast(message);
	}

	protected abstract void setupViews(View rootView, Bundle savedInstanceState);

	protected abstract void onVisibilityChanged(boolean visibleToUser);

	protected abstract int getLayoutId();

	protected void reportEventWithLabel(String key1, String key2, String label){
		if (this.activity != null) {
			this.activity.uploadAdResponseEvent(key1,key2, label);
		}
	}
	protected void reportEventFlag(String key1, String key2, boolean flag){
		if (this.activity != null) {
			this.activity.trackAdShow(key1,key2, flag);
		}

	}

	protected void hideLoading() {
		if (this.activity == null || this.activity.isFinishing()) {
			return;
		}
		this.activity.hideLoading();

	}
}

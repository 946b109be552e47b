/*
 * Base class for the app's fragments. onCreateView inflates getLayoutId() into rootView, and
 * onViewCreated passes that view first to initView and then to TutorData auto-tracking; each
 * lifecycle step is logged under the subclass's name. onAttach keeps the host as a
 * KfjsqBaseActivity, and the toast and report helpers forward through that reference, doing
 * nothing when it is null. A second group of tracking helpers calls TutorDataAPI or
 * AnalyticsTracker directly with the fragment's context. In that group, the AdResponse timer
 * started in trackAdRequest is ended in trackAdResponse. setUserVisibleHint passes visibility
 * changes to onUserVisible only once rootView exists.
 */
package cc.oasis.minor1;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAPI;
import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

    /**
     * getClass() returns the runtime subclass, so each concrete fragment logs under its own simple
     * name rather than "BaseFragment".
     */
    protected final String tag = this.getClass().getSimpleName();

    public MainActivity.TabScrollListener callback;
    /**
     * Assigned in onAttach and null before it, which is why every activity-based helper below
     * checks it first.
     */
    protected KfjsqBaseActivity activity;
    /**
     * Assigned in onCreateView. setUserVisibleHint treats a non-null value as the sign that the
     * view exists.
     */
    protected View rootView;

    /**
     * Resource id inflated by onCreateView, with attachToRoot false so the fragment framework adds
     * the view to its container.
     */
    protected abstract int getLayoutId();

    /**
     * Receives the root view just inflated, and runs before TutorDataAutoTrackHelper sees that
     * view.
     */
    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Told through setUserVisibleHint when the fragment becomes visible to the user or stops being
     * visible; not called before the view exists.
     */
    protected void onUserVisible(boolean visible) {
    }

    public void setCallback(MainActivity.TabScrollListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing if the fragment is not attached or the host is finishing; otherwise the id goes
     * to the activity's showServerStatusError.
     */
    protected void showToastById(int id) {
        if (activity != null && !activity.isFinishing()) {
            activity.showServerStatusError(id);
        }
    }

    /**
     * Same guard as showToastById; the message goes to showTokenErrorDialog with false as the
     * second argument.
     */
    protected void showToastText(String message) {
        if (activity != null && !activity.isFinishing()) {
            activity.showTokenErrorDialog(message, false);
        }
    }

    /**
     * This and the following report helpers check only for an attached activity, not isFinishing,
     * and return silently when detached.
     */
    protected void reportEvent(String adNetworkName, String adMediaId) {
        if (activity != null) {
            activity.trackAdRequest(adNetworkName, adMediaId);
        }
    }

    protected void reportEventWithParams(String adType, String adUnitId, String params) {
        if (activity != null) {
            activity.uploadAdResponseEvent(adType, adUnitId, params);
        }
    }
    protected void reportEventWithFlag(String adType, String adUnitId, boolean successful) {
        if (activity != null) {
            activity.trackAdShow(adType, adUnitId, successful);
        }
    }

    protected void reportEventMap(String event, Map<String, Object> map) {
        if (activity != null) {
            activity.trackEvent(event, map);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtil2.log(tag, "生命周期方法 onAttach");
        //在Fragment中持有activity的引用
        activity = (KfjsqBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.log(tag, "生命周期方法 onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil2.log(tag, "生命周期方法 onCreateView");
        // The inflated root is kept in rootView as well as returned, so setUserVisibleHint can
        // later tell whether the view exists.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @TutorDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil2.log(tag, "生命周期方法 onViewCreated");
        initView(view, savedInstanceState);
        TutorDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @TutorDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.log(tag, "生命周期方法 onResume");
        TutorDataAutoTrackHelper.trackFragmentResume(this);
    }

    protected void reportEventTriple(String adType, String adUnitId, String params) {
        if (activity != null) {
            activity.trackSpeedinAd(adType, adUnitId, params);
        }
    }

    protected void logEvent(String str, Map<String, Object> map) {
        // getContext() returns null while the fragment is detached, and that null is passed on to
        // AnalyticsTracker.
        AnalyticsTracker.track(getContext(), str, map);
    }

    protected void trackAdRequest(String adSource, String slotId) {
        // Starts a timer named "AdResponse" before logging AdRequest. trackAdResponse ends the
        // timer with the same name, so the two calls are meant to be made in that order.
        TutorDataAPI.sharedInstance(getContext()).trackTimerStart("AdResponse");
        Map<String, Object> map = new HashMap<>();
        map.put("ad_source", adSource);
        map.put("slot_id", slotId);
        logEvent("AdRequest", map);
    }
    protected void trackAdResponse(String adSource, String slotId, String result) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("slot_id", slotId);
            map.put("ad_source", adSource);
            map.put("result", result);
            // The map becomes the JSON properties of the timer-end event. Any exception is caught
            // and logged here, so the caller never sees a failure. This method uses getActivity(),
            // while trackAdRequest uses getContext().
            TutorDataAPI.sharedInstance(getActivity()).trackTimerEnd("AdResponse", new JSONObject(map));
        } catch (Exception e) {
            LogUtil2.log(tag, "uploadAdResponseEvent err");
            e.printStackTrace();
        }
    }
    protected void trackAdShow(String adSource, String slotId, boolean isBackground) {
        // A null or empty source or slot returns early, and the AdShow timer is then not ended.
        if (TextUtils.isEmpty(adSource) || TextUtils.isEmpty(slotId)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ad_source", adSource);
        map.put("slot_id", slotId);
        map.put("is_background", isBackground);
        AnalyticsTracker.trackTimerEnd(getContext(), "AdShow", map);
    }

    @TutorDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TutorDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @TutorDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView. The rootView check keeps
        // onUserVisible from running while there is no view.
        if (rootView != null) {
            onUserVisible(isVisibleToUser);
        }

        // The tracking call runs whether or not the view exists.
        TutorDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}

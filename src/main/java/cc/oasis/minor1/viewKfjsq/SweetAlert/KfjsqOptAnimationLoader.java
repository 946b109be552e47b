package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

/**
 * Loads the enter and exit animations of the app's dialogs.
 */
public class KfjsqOptAnimationLoader {

    /**
     * Loads the animation resource id. The dialogs use the result as an AnimationSet, so an
     * animation whose root is not a set is returned wrapped in one.
     */
    public static Animation loadAnimation(Context context, int id) {
        Animation animation = AnimationUtils.loadAnimation(context, id);
        if (animation instanceof AnimationSet) {
            return animation;
        }
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        return set;
    }
}

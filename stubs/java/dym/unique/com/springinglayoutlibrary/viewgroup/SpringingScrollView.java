// Stand-in for the SpringingLayout library (not served by any registry): a vertical ScrollView that the app subclasses to watch its scroll position.
package dym.unique.com.springinglayoutlibrary.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SpringingScrollView extends ScrollView {

    public SpringingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

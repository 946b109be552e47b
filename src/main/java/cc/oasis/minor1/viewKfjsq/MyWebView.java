/*
 * WebView whose constructors all pass their context through getFixedContext, and whose
 * setOverScrollMode tolerates a missing WebView provider. Below API 23 that context is replaced by
 * a configuration context. In setOverScrollMode, only an exception whose message contains the
 * provider text is printed and swallowed; any other exception is rethrown unchanged.
 */
package cc.oasis.minor1.viewKfjsq;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 低于 Android 6.0 时使用新的配置 Context 创建 WebView，并在未安装 WebView 时忽略 setOverScrollMode 异常
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(getFixedContext(context));
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(getFixedContext(context), attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(getFixedContext(context), attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		// Every constructor passes the fixed context to super.
		super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr,
			boolean privateBrowsing) {
		super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
	}

	/**
	 * On API 23 and later the given context is returned as is. Below that,
	 * createConfigurationContext with an empty Configuration yields a new Context derived from the
	 * given one.
	 */
	public static Context getFixedContext(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0+
			return context;
		}
		return context.createConfigurationContext(new Configuration());
	}

	@Override
	public void setOverScrollMode(int overScrollMode) {
		try{
			super.setOverScrollMode(overScrollMode);
		} catch (Exception e){
			// getMessage can be null, so it is checked before contains; a null message leads to a
			// rethrow.
			if(e.getMessage()!=null && e.getMessage().contains("Failed to load WebView provider: No WebView installed")){
				e.printStackTrace();
			}else{
				throw e;
			}
		}
	}

}

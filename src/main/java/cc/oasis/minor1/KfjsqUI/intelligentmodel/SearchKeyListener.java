package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard's search / enter key on SearchKfjsqAppsActivity: the list already follows the
 * typing, so the key only puts the keyboard away.
 */
class SearchKeyListener implements View.OnKeyListener {

    private final SearchKfjsqAppsActivity activity;

    SearchKeyListener(SearchKfjsqAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
            }
        }
        return true;
    }
}

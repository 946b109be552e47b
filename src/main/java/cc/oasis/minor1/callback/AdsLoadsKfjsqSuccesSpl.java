/*
 * Callback interface whose one method receives a type string and a URL path.
 */
package cc.oasis.minor1.callback;

public interface AdsLoadsKfjsqSuccesSpl {
    void onladSucess(String type,String urlPath);
}

// Stand-in for the TutorData analytics SDK (not served by any registry): receives the parameters of a deep link that opened the app.
package cn.tutordata.collection.deeplink;

public interface TutorDataDeepLinkCallback {

    void onReceive(String params, boolean success, long appAwake);
}

package cc.oasis.minor1.KfjsqEntity;

/**
 * The body of a PlatformPushMessage. No code reads its members yet, so it declares none.
 */
public class PlatformPushMessageBody {
}

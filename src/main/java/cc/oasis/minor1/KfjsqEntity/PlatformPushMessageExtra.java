package cc.oasis.minor1.KfjsqEntity;

/**
 * The extra part of a PlatformPushMessage. No code reads its members yet, so it declares none.
 */
public class PlatformPushMessageExtra {
}

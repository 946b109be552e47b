package cc.oasis.minor1.KfjsqEntity;

/**
 * One read ad of a ReadAdsLocal list. No code reads its members yet, so it declares none.
 */
public class ReadAds {
}

package cc.oasis.minor1.KfjsqEntity;

/**
 * One entry of the download, web or video speed-test lists in Fields. No code reads its members yet, so it declares none.
 */
public class SpeedInfo {
}

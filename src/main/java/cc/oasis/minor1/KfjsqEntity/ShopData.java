package cc.oasis.minor1.KfjsqEntity;

/**
 * One item of a Block's data list. No code reads its members yet, so it declares none.
 */
public class ShopData {
}

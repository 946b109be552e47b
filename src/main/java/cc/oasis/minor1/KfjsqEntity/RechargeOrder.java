/*
 * Holds only a private statusInfo string, which has no getter or setter.
 */
package cc.oasis.minor1.KfjsqEntity;

public class RechargeOrder {

    private String statusInfo;

}

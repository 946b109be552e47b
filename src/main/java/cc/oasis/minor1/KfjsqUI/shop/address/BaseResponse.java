package cc.oasis.minor1.KfjsqUI.shop.address;

/**
 * Failures of the shop's address and logistics requests.
 */
public class BaseResponse {

    /** A request that got no usable reply: NETWORK_ERR when nothing came back, else the status. */
    public static class RsponseError extends Exception {
        public static final int NETWORK_ERR = 4097;

        private final int errorCode;

        public RsponseError(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}

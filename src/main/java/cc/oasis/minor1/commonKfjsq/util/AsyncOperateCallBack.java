package cc.oasis.minor1.commonKfjsq.util;

/**
 * Result codes of a request that hands its reply to a Handler: the message's what is one of these
 * and, with ERROR_CODE_OK, its obj is the reply fields as JSON text.
 */
public interface AsyncOperateCallBack {
    int ERROR_CODE_OK = 0;
    /** No reply, or a reply that is not a success. */
    int ERROR_CODE_FAIL = -1;
}

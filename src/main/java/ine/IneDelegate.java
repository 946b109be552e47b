/*
 * Callbacks for status changes with an error code, and for descriptors to protect.
 */
package ine;

public interface IneDelegate {

    public long onStatusChanged(long status, long errCode);

    public long protect(long fd);

}

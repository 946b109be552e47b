/*
 * Bean holding an int status, a Fields object, a message and a license string, exposed through
 * plain getters and setters. It implements Parcelable, and toString prints all four values with
 * msg and license in quotes.
 */
package cc.oasis.minor1.KfjsqEntity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Silences the Android lint check named ParcelCreator for this class.
 */
@SuppressLint("ParcelCreator")

public class ServiceData implements Parcelable {

    private int status;
    private Fields fields;
    /**
     * Explicitly null, the same as the field default, so toString prints msg='null' until setMsg
     * is called.
     */
    private String msg = null;
    private String license;

    public Fields getFields() {
        return fields;
    }

    public String getLicense() {
        return license;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ServiceData{" +
                "status=" + status +
                ", fields=" + fields +
                ", msg='" + msg + '\'' +
                ", license='" + license + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0, so no contents flag such as CONTENTS_FILE_DESCRIPTOR is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): receives the device ids the SDK would report, as JSON.
package com.anythink.core.api;

public interface DeviceInfoCallback {

    void deviceInfo(String formatInfo);
}

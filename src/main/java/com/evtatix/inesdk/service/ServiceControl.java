/*
 * Callback contract through which the v2ray manager reaches its hosting service: starting and
 * stopping it, protecting sockets, posting notifications and exposing the Service.
 */
package com.evtatix.inesdk.service;

import android.app.Service;

import androidx.annotation.NonNull;

/**
 * 用于控制服务的接口
 */

public interface ServiceControl {
    /**
     * Stop the Service.
     */
    void stopService();

    /**
     * Start the Service.
     */
    void startService(@NonNull String configV2Ray);

    Boolean vpnProtect(int socket);

    void sendNotify(int l, String title, String w, String configV2Ray, String s);

    Service getService();
}

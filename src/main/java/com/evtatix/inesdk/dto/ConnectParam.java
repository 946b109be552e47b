package com.evtatix.inesdk.dto;

import java.util.List;

/**
 * What V2rayUtils.connect needs for one connection: the account's auth key and token, the line
 * (provider, host, port, method, password), the apps to send through the VPN and the local DNS
 * switch. The app also stores the auth key and token alone as JSON.
 */
public class ConnectParam {
    private String authKey;
    private String token;
    private String provider;
    private String host;
    private int port;
    private String method;
    private String password;
    /**
     * Package names of the apps routed through the VPN; null or empty means all apps.
     */
    private List<String> apps;
    private boolean enableLocalDns;

    public List<String> getApps() {
        return apps;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getHost() {
        return host;
    }

    public String getMethod() {
        return method;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnableLocalDns() {
        return enableLocalDns;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setEnableLocalDns(boolean enableLocalDns) {
        this.enableLocalDns = enableLocalDns;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

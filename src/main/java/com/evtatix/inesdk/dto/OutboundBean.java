/*
 * Mutable data holders for one outbound connection entry. An OutboundBean bundles a tag, a
 * protocol name, protocol settings, stream transport settings and a mux switch, and the nested
 * classes hold the parts. The field names and nesting follow the keys of a nested config, with
 * lists for server entries and for users. Nothing here validates or copies values: every getter
 * returns the stored object, so changes made through a returned list or bean show up in this
 * OutboundBean. Beans with field initialisers start with default values, while the five top-level
 * references and the lists in OutSettingsBean start as null unless passed in or set.
 */
package com.evtatix.inesdk.dto;

import java.util.ArrayList;
import java.util.List;

public class OutboundBean {
    private String tag;
    private String protocol;
    private OutSettingsBean settings;
    private StreamSettingsBean streamSettings;
    private MuxBean mux;

    /**
     * Stores each argument as given, null included; nothing is checked or copied.
     */
    public OutboundBean(String tag, String protocol, OutSettingsBean settings,
                        StreamSettingsBean streamSettings, MuxBean mux) {
        this.tag = tag;
        this.settings = settings;
        this.streamSettings = streamSettings;
        this.mux = mux;
        this.protocol = protocol;
    }

    public MuxBean getMux() {
        return mux;
    }

    public String getProtocol() {
        return protocol;
    }

    public OutSettingsBean getSettings() {
        return settings;
    }

    public StreamSettingsBean getStreamSettings() {
        return streamSettings;
    }

    public String getTag() {
        return tag;
    }

    public void setMux(MuxBean mux) {
        this.mux = mux;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSettings(OutSettingsBean settings) {
        this.settings = settings;
    }

    public void setStreamSettings(StreamSettingsBean streamSettings) {
        this.streamSettings = streamSettings;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Protocol settings with two separate server lists, vnext and servers; both start as null
     * because this class has no initialisers and no explicit constructor.
     */
    public static class OutSettingsBean {

        private Response response;
        private List<VnextBean> vnext;
        private List<ServersBean> servers;


        public Response getResponse() {
            return response;
        }

        public List<VnextBean> getVnext() {
            return vnext;
        }

        public void setResponse(Response response) {
            this.response = response;
        }

        public void setVnext(List<VnextBean> vnext) {
            this.vnext = vnext;
        }

        public List<ServersBean> getServers() {
            return servers;
        }

        public void setServers(List<ServersBean> servers) {
            this.servers = servers;
        }

        /**
         * Response has no accessors, so its type field can only be filled or read by
         * reflection-based code.
         */
        static public class Response {
            private String type;
        }

        /**
         * One entry of the vnext list: an address and port plus the list of users for that server;
         * port defaults to 0 and the references to null.
         */
        static public class VnextBean {
            private String address;
            private int port;
            private List<UsersBean> users;

            public String getAddress() {
                return address;
            }

            public int getPort() {
                return port;
            }

            public List<UsersBean> getUsers() {
                return users;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public void setUsers(List<UsersBean> users) {
                this.users = users;
            }

            /**
             * One user of a VnextBean; the int fields start at 0 and the String fields at null
             * until set.
             */
            public static class UsersBean {
                private String id;
                private int alterId;
                private String security;
                private int level;
                private String encryption;

                public int getAlterId() {
                    return alterId;
                }

                public String getId() {
                    return id;
                }

                public int getLevel() {
                    return level;
                }

                public String getSecurity() {
                    return security;
                }

                public void setAlterId(int alterId) {
                    this.alterId = alterId;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public void setSecurity(String security) {
                    this.security = security;
                }

                public String getEncryption() {
                    return encryption;
                }

                public void setEncryption(String encryption) {
                    this.encryption = encryption;
                }
            }
        }

        /**
         * One entry of the servers list; unlike VnextBean it keeps method, password, userId, token
         * and os on the entry itself rather than in a nested user list.
         */
        public static class ServersBean {
            private String address;
            private boolean ota;
            private String method;
            private String password;
            private int port;
            private int level;
            private long userId;
            private String token;
            private String os;

            public String getAddress() {
                return address;
            }

            public int getLevel() {
                return level;
            }

            public String getMethod() {
                return method;
            }

            public String getOs() {
                return os;
            }

            public String getPassword() {
                return password;
            }

            public int getPort() {
                return port;
            }

            public String getToken() {
                return token;
            }

            public long getUserId() {
                return userId;
            }

            public boolean isOta() {
                return ota;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setMethod(String method) {
                this.method = method;
            }

            public void setOs(String os) {
                this.os = os;
            }

            public void setOta(boolean ota) {
                this.ota = ota;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public void setUserId(long userId) {
                this.userId = userId;
            }
        }
    }


    /**
     * Transport settings: network and security are plain strings, and the six nested beans hold
     * per-transport options. The only constructor takes all eight values, so code that builds one
     * must pass each of them, null allowed.
     */
    public static class StreamSettingsBean {
        private String network;
        private String security;
        private TcpSettingsBean tcpSettings;
        private KcpSettingsBean kcpSettings;
        private WsSettingsBean wsSettings;
        private HttpSettingsBean httpSettings;
        private TlsSettingsBean tlsSettings;
        private QuicSettingBean quicSettings;

        public StreamSettingsBean(String network, String security, TcpSettingsBean tcpSettings,
                                  KcpSettingsBean kcpSettings, WsSettingsBean wsSettings,
                                  HttpSettingsBean httpSettings, TlsSettingsBean tlsSettings,
                                  QuicSettingBean quicSettings) {
            this.network = network;
            this.security = security;
            this.tcpSettings = tcpSettings;
            this.kcpSettings = kcpSettings;
            this.wsSettings = wsSettings;
            this.httpSettings = httpSettings;
            this.tlsSettings = tlsSettings;
            this.quicSettings = quicSettings;
        }

        public HttpSettingsBean getHttpSettings() {
            return httpSettings;
        }

        public KcpSettingsBean getKcpSettings() {
            return kcpSettings;
        }

        public String getNetwork() {
            return network;
        }

        public QuicSettingBean getQuicSettings() {
            return quicSettings;
        }

        public String getSecurity() {
            return security;
        }

        public TcpSettingsBean getTcpSettings() {
            return tcpSettings;
        }

        public TlsSettingsBean getTlsSettings() {
            return tlsSettings;
        }

        public WsSettingsBean getWsSettings() {
            return wsSettings;
        }

        public void setHttpSettings(HttpSettingsBean httpSettings) {
            this.httpSettings = httpSettings;
        }

        public void setKcpSettings(KcpSettingsBean kcpSettings) {
            this.kcpSettings = kcpSettings;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setQuicSettings(QuicSettingBean quicSettings) {
            this.quicSettings = quicSettings;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public void setTcpSettings(TcpSettingsBean tcpSettings) {
            this.tcpSettings = tcpSettings;
        }

        public void setTlsSettings(TlsSettingsBean tlsSettings) {
            this.tlsSettings = tlsSettings;
        }

        public void setWsSettings(WsSettingsBean wsSettings) {
            this.wsSettings = wsSettings;
        }

        /**
         * header starts as a HeaderBean of type "none", so getHeader returns non-null until
         * setHeader(null) is called.
         */
        public static class TcpSettingsBean {
            private HeaderBean header = new HeaderBean();

            public HeaderBean getHeader() {
                return header;
            }

            public void setHeader(HeaderBean header) {
                this.header = header;
            }

            /**
             * request and response are typed Object and start as null, so any object can be stored
             * in them.
             */
            public static class HeaderBean {
                private String type = "none";
                private Object request = null;
                private Object response = null;

                public Object getRequest() {
                    return request;
                }

                public Object getResponse() {
                    return response;
                }

                public String getType() {
                    return type;
                }

                public void setRequest(Object request) {
                    this.request = request;
                }

                public void setResponse(Object response) {
                    this.response = response;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }

        public static class KcpSettingsBean {
            /**
             * Each field keeps its initial value until its setter is called; no setter checks its
             * argument, so zero or negative values are stored as given.
             */
            private int mtu = 1350;
            private int tti = 20;
            private int uplinkCapacity = 12;
            private int downlinkCapacity = 100;
            private boolean congestion = false;
            private int readBufferSize = 1;
            private int writeBufferSize = 1;
            private HeaderBean header = new HeaderBean();

            public int getDownlinkCapacity() {
                return downlinkCapacity;
            }

            public HeaderBean getHeader() {
                return header;
            }

            public int getMtu() {
                return mtu;
            }

            public int getReadBufferSize() {
                return readBufferSize;
            }

            public int getTti() {
                return tti;
            }

            public int getUplinkCapacity() {
                return uplinkCapacity;
            }

            public int getWriteBufferSize() {
                return writeBufferSize;
            }

            public boolean isCongestion() {
                return congestion;
            }

            public void setCongestion(boolean congestion) {
                this.congestion = congestion;
            }

            public void setDownlinkCapacity(int downlinkCapacity) {
                this.downlinkCapacity = downlinkCapacity;
            }

            public void setHeader(HeaderBean header) {
                this.header = header;
            }

            public void setMtu(int mtu) {
                this.mtu = mtu;
            }

            public void setReadBufferSize(int readBufferSize) {
                this.readBufferSize = readBufferSize;
            }

            public void setTti(int tti) {
                this.tti = tti;
            }

            public void setUplinkCapacity(int uplinkCapacity) {
                this.uplinkCapacity = uplinkCapacity;
            }

            public void setWriteBufferSize(int writeBufferSize) {
                this.writeBufferSize = writeBufferSize;
            }

            /**
             * Separate from TcpSettingsBean.HeaderBean: this one carries only type, which starts
             * as "none".
             */
            public static class HeaderBean {
                private String type = "none";

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }

        /**
         * path starts as the empty string and headers as a HeadersBean with an empty Host, so
         * neither getter returns null until set to null.
         */
        public static class WsSettingsBean {
            private String path = "";
            private HeadersBean headers = new HeadersBean();

            public HeadersBean getHeaders() {
                return headers;
            }

            public String getPath() {
                return path;
            }

            public void setHeaders(HeadersBean headers) {
                this.headers = headers;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public static class HeadersBean {
                /**
                 * The field is named Host with a capital H, while its accessors are getHost and
                 * setHost.
                 */
                private String Host = "";

                public String getHost() {
                    return Host;
                }

                public void setHost(String Host) {
                    this.Host = Host;
                }
            }
        }

        /**
         * host starts as an empty ArrayList, so callers can add to getHost() without calling
         * setHost first; setHost replaces the list object instead of copying into it.
         */
        public static class HttpSettingsBean {
            private List<String> host = new ArrayList<>();
            private String path = "";

            public List<String> getHost() {
                return host;
            }

            public String getPath() {
                return path;
            }

            public void setHost(List<String> host) {
                this.host = host;
            }

            public void setPath(String path) {
                this.path = path;
            }
        }

        /**
         * allowInsecure starts false and serverName as the empty string until set.
         */
        public static class TlsSettingsBean {
            private boolean allowInsecure = false;
            private String serverName = "";

            public String getServerName() {
                return serverName;
            }

            public boolean isAllowInsecure() {
                return allowInsecure;
            }

            public void setAllowInsecure(boolean allowInsecure) {
                this.allowInsecure = allowInsecure;
            }

            public void setServerName(String serverName) {
                this.serverName = serverName;
            }
        }

        /**
         * security starts as "none", key as the empty string, and header as a HeaderBean whose
         * type is "none".
         */
        public static class QuicSettingBean {
            private String security = "none";
            private String key = "";
            private HeaderBean header = new HeaderBean();

            public HeaderBean getHeader() {
                return header;
            }

            public String getKey() {
                return key;
            }

            public String getSecurity() {
                return security;
            }

            public void setHeader(HeaderBean header) {
                this.header = header;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setSecurity(String security) {
                this.security = security;
            }

            /**
             * Same shape as KcpSettingsBean.HeaderBean but a distinct type, so one cannot be
             * passed where the other is expected.
             */
            public static class HeaderBean {
                private String type = "none";

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }


    /**
     * enabled starts false because boolean fields default to false; the no-argument constructor is
     * the only one.
     */
    public static class MuxBean {
        public MuxBean() {
        }

        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}

/*
 * Holds two string values, ws and www, with accessors and a toString that prints both in single
 * quotes.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ServerDomain {
    private String ws;
    private String www;

    public String getWs() {
        return this.ws;
    }

    public String getWww() {
        return this.www;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public void setWww(String www) {
        this.www = www;
    }

    @Override
    public String toString() {
        return "ServerDomain{ws='" + this.ws + '\'' + ", www='" + this.www + '\'' + '}';
    }
}

/*
 * Holds one line's speed-test result: the VpnLine tested, an error string, an int download state,
 * the measured amount and a TestSignal for progress. Each field is set by its own setter, without
 * checks.
 */
package cc.oasis.minor1.KfjsqEntity;

public class LineSpeed {
    private int downloading; //是否已下载完数据
    private String err; //错误类型
    private VpnLine line; //线路
    /**
     * Starts at -1, so a result that was never updated reads -1 rather than 0.
     */
    private int speed = -1; //已下载大小
    private TestSignal testSignal; //用来做下载进度监听的对象

    public int getDownloading() {
        return downloading;
    }

    public String getErr() {
        return err;
    }

    public VpnLine getLine() {
        return line;
    }

    public int getSpeed() {
        return speed;
    }

    public TestSignal getTestSignal() {
        return testSignal;
    }

    public void setDownloading(int downloading) {
        this.downloading = downloading;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setLine(VpnLine line) {
        this.line = line;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTestSignal(TestSignal testSignal) {
        this.testSignal = testSignal;
    }
}

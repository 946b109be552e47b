/*
 * Records the state of one rule file: the URL it comes from, the local path where it is saved, and
 * the time of the last check. The fields are plain and unchecked; lastTime is a long that reads 0
 * until set, and toString prints all three fields.
 */
package cc.oasis.minor1.KfjsqEntity;

public class LineRuleFileState {
    private String ruleUrl; //规则文件url
    private String ruleFile;  //本地的路径保存
    private long lastTime;   //最后检查时间


    public long getLastTime() {
        return lastTime;
    }

    public String getRuleFile() {
        return ruleFile;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setRuleFile(String ruleFile) {
        this.ruleFile = ruleFile;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    @Override
    public String toString() {
        return "LineRuleFileState{" +
                "ruleUrl='" + ruleUrl + '\'' +
                ", ruleFile='" + ruleFile + '\'' +
                ", lastTime=" + lastTime +
                '}';
    }
}

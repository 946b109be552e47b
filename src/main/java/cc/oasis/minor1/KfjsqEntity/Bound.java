/*
 * Plain holder for one bound account: account, nickname, login type and account type.
 */
package cc.oasis.minor1.KfjsqEntity;

public class Bound {
    private String account;
    private int loginType;
    private String nickname;
    /**
     * Both int types default to 0 when unset; their values are not checked.
     */
    private int accountType;

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Prints every field, including account and nickname, so logging this object writes those
        // values out.
        return "Bound{" +
                "account='" + account + '\'' +
                ", loginType=" + loginType +
                ", nickname='" + nickname + '\'' +
                ", accountType=" + accountType +
                '}';
    }
}

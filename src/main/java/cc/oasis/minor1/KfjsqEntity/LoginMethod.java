/*
 * Groups four lists of login method names (first, second, three and four), each a List<String>
 * stored and returned by reference through plain getters and setters. Any list may be null until
 * set, and nothing here checks for duplicates or overlap between the lists.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class LoginMethod {

    private List<String> firstLoginMethod;
    private List<String> fourLoginMethod;
    private List<String> secondLoginMethod;
    private List<String> threeLoginMethod;

    public List<String> getFirstLoginMethod() {
        return firstLoginMethod;
    }

    public List<String> getFourLoginMethod() {
        return fourLoginMethod;
    }

    public List<String> getSecondLoginMethod() {
        return secondLoginMethod;
    }

    public List<String> getThreeLoginMethod() {
        return threeLoginMethod;
    }

    public void setFirstLoginMethod(List<String> firstLoginMethod) {
        this.firstLoginMethod = firstLoginMethod;
    }

    public void setFourLoginMethod(List<String> fourLoginMethod) {
        this.fourLoginMethod = fourLoginMethod;
    }

    public void setSecondLoginMethod(List<String> secondLoginMethod) {
        this.secondLoginMethod = secondLoginMethod;
    }

    public void setThreeLoginMethod(List<String> threeLoginMethod) {
        this.threeLoginMethod = threeLoginMethod;
    }
}

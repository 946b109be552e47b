/*
 * Holds saved card details for a user: the card number, the expiry month and year as both strings
 * and ints, and a long times value. Identity rests on userId alone, so equals and hashCode ignore
 * every other field. Two records for the same user with different cards are therefore equal, and a
 * HashSet would reject the second.
 */
package cc.oasis.minor1.KfjsqEntity;

public class StripeCardInfo {
    private String cardNum;
    private String month;
    private int monthInt;
    private long times;
    private long userId;
    private String year;
    private int yearInt;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Because of the getClass comparison above, a subclass instance never equals a
        // StripeCardInfo, even with the same userId.
        return this.userId == ((StripeCardInfo) obj).userId;
    }

    public String getCardNum() {
        return this.cardNum;
    }

    public String getMonth() {
        return this.month;
    }

    public int getMonthInt() {
        return this.monthInt;
    }

    public long getTimes() {
        return this.times;
    }

    public long getUserId() {
        return this.userId;
    }

    public String getYear() {
        return this.year;
    }

    public int getYearInt() {
        return this.yearInt;
    }

    @Override
    public int hashCode() {
        long userId = this.userId;
        // Folds the high 32 bits into the low 32, the same value Long.hashCode gives, which keeps
        // it consistent with equals.
        return (int) (userId ^ (userId >>> 32));
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setMonthInt(int monthInt) {
        this.monthInt = monthInt;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setYearInt(int yearInt) {
        this.yearInt = yearInt;
    }

    @Override
    public String toString() {
        // Prints only userId, cardNum and times, leaving out the month and year fields.
        return "StripeCardInfo{userId=" + this.userId + ", cardNum='" + this.cardNum + '\'' + ", times=" + this.times + '}';
    }
}

// Stand-in for Stripe's Android SDK (a billing service, not rebuilt): the card details and their local checks.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * A card as typed: number, expiry month and year (two or four digits) and CVC, with the checks
 * that can be made without any service.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    private Card(Builder builder) {
        this.number = digitsOnly(builder.number);
        this.expMonth = builder.expMonth;
        this.expYear = builder.expYear;
        this.cvc = builder.cvc == null ? null : builder.cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /**
     * 12 to 19 digits that pass the Luhn check.
     */
    public boolean validateNumber() {
        if (number == null || number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * A month 1 to 12 of a year not before the current month.
     */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12 || expYear < 0) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    /**
     * Three or four digits.
     */
    public boolean validateCVC() {
        if (cvc == null || cvc.length() < 3 || cvc.length() > 4) {
            return false;
        }
        for (int i = 0; i < cvc.length(); i++) {
            if (!Character.isDigit(cvc.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String digitsOnly(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (c != ' ' && c != '-') {
                return "";
            }
        }
        return digits.toString();
    }

    public static class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Card build() {
            return new Card(this);
        }
    }
}

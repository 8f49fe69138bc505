/*
 * A plain holder for one user's ids, location fields and premium flag, filled through its setters;
 * checkPremium turns the integer flag into a boolean.
 */
package com.fenrovex.designs1;

/**
 * One user_info row: ids, location fields and the premium flag.
 */
public class UserInformation {
    /**
     * Package-private, so classes in this package can read the fields directly, including
     * accountId, which has a setter but no getter.
     */
    String userId, accountId, country, countryCode, city, timezone;
    int premium;

    /**
     * Same rule as DatabaseHelper.checkPremium: only a premium of exactly 1 counts.
     */
    public boolean checkPremium() {
        // A new object has premium 0, the int default, so it is not premium until setPremium(1); 2
        // or -1 are not premium either.
        return premium == 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }
}

// Stand-in for the AdColony SDK (com.adcolony.sdk): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    private int age;
    private String gender;

    public AdColonyUserMetadata setUserAge(int age) {
        this.age = age;
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        this.gender = gender;
        return this;
    }

    public int getUserAge() {
        return age;
    }

    public String getUserGender() {
        return gender;
    }
}

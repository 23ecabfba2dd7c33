/*
 * Holds a user's ID, user name, full name and country, of which only the user name has a getter;
 * toString prints all four, in the order name, ID, full name, country.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

/**
 * <p>User information.
 *
 */
public class BeatsMusicUser implements Serializable
{

    private String id;
    private String userName;
    private String fullName;
    private String country;

    /**
     * Returns the user name.
     *
     * @return User name.
     */
    public String getUserName() {
        return userName;
    }


    @Override
    public String toString() {
        return "BeatsMusicUser Name [" + userName + "]" + " Id [" + id + "] " +
                "Full Name [" + fullName + "] " + "Country [" + country + "]";
    }
}

package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

/**
 * Every field is read-only from outside; the class has no setters.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -4294834381524409037L;

    private long id;
    private String name;
    private String lastname;
    private String firstname;
    private String email;
    private String birthday;
    private String inscription_date;
    private String gender;
    private String link;
    private String picture;
    private String country;
    private String lang;
    /**
     * Reads 0 when no status has been set.
     */
    private int status;

    /**
     * @return the status
     */
    public int getStatus() {

        return status;
    }

    /**
     * @return the id
     */
    public long getUserId() {

        return id;
    }

    /**
     * @return the name
     */
    public String getUserName() {

        return name;
    }

    /**
     * @return the lastname
     */
    public String getUserLastname() {

        return lastname;
    }

    /**
     * @return the firstname
     */
    public String getUserFirstname() {

        return firstname;
    }

    /**
     * @return the email
     */
    public String getUserEmail() {

        return email;
    }

    /**
     * @return the birthday
     */
    public String getUserBirthday() {

        return birthday;
    }

    /**
     * @return the inscription_date
     */
    public String getUserInscriptionDate() {

        return inscription_date;
    }

    /**
     * @return the gender
     */
    public String getUserGender() {

        return gender;
    }

    /**
     * @return the link
     */
    public String getUserLink() {

        return link;
    }

    /**
     * @return the picture
     */
    public String getUserPicture() {

        return picture;
    }

    /**
     * @return the country
     */
    public String getUserCountry() {

        return country;
    }

    /**
     * @return the lang
     */
    public String getUserLang() {

        return lang;
    }

    /**
     * Returns the same picture field as getUserPicture.
     */
    public String getThumbnailUrl() {
        return picture;
    }

    @Override
    public String toString() {

        // Returns only the name. When it is unset, string concatenation prints "null".
        return name;
    }
}

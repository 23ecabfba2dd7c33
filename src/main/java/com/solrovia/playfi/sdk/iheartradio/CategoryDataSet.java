/*
 * Keeps Category data in two independent fields, an array and a single object, alongside two Error
 * arrays and a duration. Setting one form does not clear the other, so both can be populated at
 * once.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class represents the result carrier pojo for a category
 */
public class CategoryDataSet implements Serializable {
    private Error[] mErrors;
    /**
     * Despite its name, mFirstError is an array, and toString prints it through Arrays.toString
     * just like mErrors.
     */
    private Error[] mFirstError;
    private int mDuration;
    private Category[] mCategories;
    private Category mCategory;

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public Error[] getFirstError() {
        return mFirstError;
    }

    public void setFirstError(Error[] firstError) {
        this.mFirstError = firstError;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public Category[] getCategories() {
        return mCategories;
    }

    /**
     * setCategory fills mCategories; the single Category is set through setCategoryObject instead.
     */
    public void setCategory(Category[] categories) {
        this.mCategories = categories;
    }

    public Category getCategoryObject() {
        return mCategory;
    }

    public void setCategoryObject(Category category) {
        this.mCategory = category;
    }

    @Override
    public String toString() {
        // mCategory is printed with Category's own toString, which in turn prints its shows.
        return "CategoryDataSet{" +
                "mErrors=" + Arrays.toString(mErrors) +
                ", mFirstError=" + Arrays.toString(mFirstError) +
                ", mDuration=" + mDuration +
                ", mCategories=" + Arrays.toString(mCategories) +
                ", mCategory=" + mCategory +
                '}';
    }
}

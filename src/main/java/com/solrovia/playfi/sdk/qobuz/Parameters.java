/*
 * Holds a group of boolean flags, three int arrays that each have their own count field, and three
 * display strings, as plain properties. The booleans start false and the arrays null until set.
 * Each array and its count are written by separate setters, so no count is kept equal to its
 * array's length. toString prints every field, with the arrays shown element by element.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class Parameters implements Serializable {
    /**
     * The flags default to false, so a new instance reports every one of them off until its setter
     * is called.
     */
    private boolean     mbLossyStreaming;
    private boolean     mbLossLessStreaming;
    private boolean     mbMobileStreaming;
    private boolean     mbHfpPurchase;
    private boolean     mbOfflineStreaming;
    /**
     * Format group ids kept by reference; they may be null.
     */
    private int[]       mIncludedFormatGroupIds;
    /**
     * Set only through setFormatGroupCount; replacing mIncludedFormatGroupIds does not update it.
     */
    private int         mFormatGroupCount;
    /**
     * Supplier ids kept by reference; they may be null.
     */
    private int[]       mIncludedSupplierIds;
    /**
     * Stored as given; it is not recomputed from mIncludedSupplierIds.
     */
    private int         mSupplierIdsCount;
    private String      mLogo;
    private String      mLabel;
    private String      mShortLabel;
    /**
     * Independent of mbHfpPurchase; each flag has its own setter.
     */
    private boolean     mbHiresPurchasesStreaming;
    /**
     * Label ids kept by reference; they may be null.
     */
    private int[]       mIncludedLabelIds;
    /**
     * Stored as given; setIncludedLabelIds does not change it.
     */
    private int         mLabelIdsCount;

    public boolean isLossyStreaming() {
        return mbLossyStreaming;
    }

    public void setLossyStreaming(boolean LossyStreaming) {
        this.mbLossyStreaming = LossyStreaming;
    }

    public boolean isLosslessStreaming() {
        return mbLossLessStreaming;
    }

    public void setLosslessStreaming(boolean LosslessStreaming) {
        this.mbLossLessStreaming = LosslessStreaming;
    }

    public boolean isMobileStreaming() {
        return mbMobileStreaming;
    }

    public void setMobileStreaming(boolean MobileStreaming) {
        this.mbMobileStreaming = MobileStreaming;
    }

    public boolean isHfpPurchase() {
        return mbHfpPurchase;
    }

    public void setHfpPurchase(boolean hfpPurchase) {
        this.mbHfpPurchase = hfpPurchase;
    }

    public boolean isOfflineStreaming() {
        return mbOfflineStreaming;
    }

    public void setOfflineStreaming(boolean offlineStreaming) {
        this.mbOfflineStreaming = offlineStreaming;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this object's values.
     */
    public int[] getIncludedFormatGroupIds() {
        return mIncludedFormatGroupIds;
    }

    /**
     * Stores the caller's array reference without copying it and leaves mFormatGroupCount as it
     * was.
     */
    public void setIncludedFormatGroupIds(int[] includedFormatGroupIds) {
        this.mIncludedFormatGroupIds = includedFormatGroupIds;
    }

    public int getFormatGroupCount() {
        return mFormatGroupCount;
    }

    public void setFormatGroupCount(int formatGroupCount) {
        this.mFormatGroupCount = formatGroupCount;
    }

    public int[] getIncludedSupplierIds() {
        return mIncludedSupplierIds;
    }

    /**
     * Stores the reference only; mSupplierIdsCount keeps its previous value.
     */
    public void setIncludedSupplierIds(int[] includedSupplierIds) {
        this.mIncludedSupplierIds = includedSupplierIds;
    }

    public int getSupplierIdsCount() {
        return mSupplierIdsCount;
    }

    public void setSupplierIdsCount(int supplierIdsCount) {
        this.mSupplierIdsCount = supplierIdsCount;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getShortLabel() {
        return mShortLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.mShortLabel = shortLabel;
    }

    public boolean isHiresPurchasesStreaming() {
        return mbHiresPurchasesStreaming;
    }

    public void setHiresPurchasesStreaming(boolean hiresPurchasesStreaming) {
        this.mbHiresPurchasesStreaming = hiresPurchasesStreaming;
    }

    public int[] getIncludedLabelIds() {
        return mIncludedLabelIds;
    }

    /**
     * Stores the reference only; mLabelIdsCount must be set separately to match.
     */
    public void setIncludedLabelIds(int[] includedLabelIds) {
        this.mIncludedLabelIds = includedLabelIds;
    }

    public int getLabelIdsCount() {
        return mLabelIdsCount;
    }

    public void setLabelIdsCount(int labelIdsCount) {
        this.mLabelIdsCount = labelIdsCount;
    }

    @Override
    public String toString() {
        // A null array prints as "null" through Arrays.toString instead of throwing.
        return "Parameters{" +
                "mbLossyStreaming=" + mbLossyStreaming +
                ", mbLossLessStreaming=" + mbLossLessStreaming +
                ", mbMobileStreaming=" + mbMobileStreaming +
                ", mbHfpPurchase=" + mbHfpPurchase +
                ", mbOfflineStreaming=" + mbOfflineStreaming +
                ", mIncludedFormatGroupIds=" + Arrays.toString(mIncludedFormatGroupIds) +
                ", mFormatGroupCount=" + mFormatGroupCount +
                ", mIncludedSupplierIds=" + Arrays.toString(mIncludedSupplierIds) +
                ", mSupplierIdsCount=" + mSupplierIdsCount +
                ", mLogo='" + mLogo + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mShortLabel='" + mShortLabel + '\'' +
                ", mbHiresPurchasesStreaming=" + mbHiresPurchasesStreaming +
                ", mIncludedLabelIds=" + Arrays.toString(mIncludedLabelIds) +
                ", mLabelIdsCount=" + mLabelIdsCount +
                '}';
    }
}

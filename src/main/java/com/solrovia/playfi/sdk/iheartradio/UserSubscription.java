/*
 * Carries one account's subscription state, billing details and streaming-eligibility flags as a
 * mutable Serializable bean. Each field is set separately and read back unchanged, so nothing here
 * derives one value from another or checks that they agree. A new instance reads 0, false or null
 * throughout until its setters run.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding or
 * renaming members makes earlier serialized instances unreadable.
 */
public class UserSubscription implements Serializable {

    private String mAccountType;
    private int mDuration;
    private int mRecurringPaymentId;
    private Error[] mErrors;
    private String mSubscriptions;
    /**
     * The next bill date is kept as a string and is never parsed here, so its format is whatever
     * the setter received.
     */
    private String mNextBillDate;
    private String mPaymentType;
    private String mLastBillingMessage;
    /**
     * mEndDate and mHoursTillEndDate are independent longs: setting one never recomputes the
     * other, so after partial updates they can disagree.
     */
    private long mEndDate;
    private long mHoursTillEndDate;
    private long mSubscriptionId;
    private boolean mbValidForPremiumStreaming;
    private boolean mbValidForRadioStreaming;
    private boolean mbFailedPayment;
    private boolean mbActiveStreamer;

    public int getDuration() {
        return mDuration;
    }

    public int getRecurringPaymentId() {
        return mRecurringPaymentId;
    }

    /**
     * The getter is named getErrorsObject while its setter is setErrors; both pass the same array
     * reference without copying, and the getter returns null if no errors were set.
     */
    public Error[] getErrorsObject() {
        return mErrors;
    }

    public String getSubscriptions() {
        return mSubscriptions;
    }

    public String getNextBillDate() {
        return mNextBillDate;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public String getLastBillingMessage() {
        return mLastBillingMessage;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public long getHoursTillEndDate() {
        return mHoursTillEndDate;
    }

    public long getSubscriptionId() {
        return mSubscriptionId;
    }

    /**
     * The radio and premium streaming flags are separate fields, and one being true says nothing
     * about the other, so each must be checked on its own.
     */
    public boolean isValidForRadioStreaming() {
        return mbValidForRadioStreaming;
    }

    public boolean isValidForPremiumStreaming() {
        return mbValidForPremiumStreaming;
    }

    public boolean isFailedPayment() {
        return mbFailedPayment;
    }

    public boolean isActiveStreamer() {
        return mbActiveStreamer;
    }

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public void setActiveStreamer(boolean activeStreamer) {
        mbActiveStreamer = activeStreamer;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setFailedPayment(boolean failedPayment) {
        mbFailedPayment = failedPayment;
    }

    public void setHoursTillEndDate(long hoursTillEndDate) {
        mHoursTillEndDate = hoursTillEndDate;
    }

    public void setLastBillingMessage(String lastBillingMessage) {
        mLastBillingMessage = lastBillingMessage;
    }

    public void setNextBillDate(String nextBillDate) {
        mNextBillDate = nextBillDate;
    }

    public void setPaymentType(String paymentType) {
        mPaymentType = paymentType;
    }

    public void setRecurringPaymentId(int recurringPaymentId) {
        mRecurringPaymentId = recurringPaymentId;
    }

    public void setSubscriptionId(long subscriptionId) {
        mSubscriptionId = subscriptionId;
    }

    public void setSubscriptions(String subscriptions) {
        mSubscriptions = subscriptions;
    }

    public void setValidForPremiumStreaming(boolean validForPremiumStreaming) {
        mbValidForPremiumStreaming = validForPremiumStreaming;
    }

    public void setValidForRadioStreaming(boolean validForRadioStreaming) {
        mbValidForRadioStreaming = validForRadioStreaming;
    }

    /**
     * Includes every field. The errors array goes through Arrays.toString, which prints null for
     * an unset array and otherwise each element's own toString inside brackets.
     */
    @Override
    public String toString() {
        return "UserSubscription{" +
                "mAccountType='" + mAccountType + '\'' +
                ", mDuration=" + mDuration +
                ", mRecurringPaymentId=" + mRecurringPaymentId +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mSubscriptions='" + mSubscriptions + '\'' +
                ", mNextBillDate='" + mNextBillDate + '\'' +
                ", mPaymentType='" + mPaymentType + '\'' +
                ", mLastBillingMessage='" + mLastBillingMessage + '\'' +
                ", mEndDate=" + mEndDate +
                ", mHoursTillEndDate=" + mHoursTillEndDate +
                ", mSubscriptionId=" + mSubscriptionId +
                ", mbValidForPremiumStreaming=" + mbValidForPremiumStreaming +
                ", mbValidForRadioStreaming=" + mbValidForRadioStreaming +
                ", mbFailedPayment=" + mbFailedPayment +
                ", mbActiveStreamer=" + mbActiveStreamer +
                '}';
    }
}

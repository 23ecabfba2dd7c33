/*
 * Serializable snapshot of a subscription: a validity end string, status, type, highest sound
 * quality, premium and trial flags, and an int offline grace period. Values are kept as received.
 * The date and quality stay strings and are never parsed here.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Subscriptions implements Serializable {
    private String mValidUntil;
    private String mStatus;
    private String mType;
    private String mHighestSoundQuality;
    /**
     * The boolean flags default to false until set.
     */
    private boolean mbPremiumAccess;
    private boolean mbCanGetTrial;
    private int mOfflineGracePeriod;

    public String getValidUntil(){
        return mValidUntil;
    }
    public void setValidUntil(String validUntil){
        this.mValidUntil = validUntil;
    }

    public String getStatus(){
        return mStatus;
    }
    public void setStatus(String status){
        this.mStatus = status;
    }

    public String getType(){
        return mType;
    }
    public void setType(String type){
        this.mType = type;
    }

    public String getHighestSoundQuality(){
        return mHighestSoundQuality;
    }
    public void setHighestSoundQuality(String highestSoundQuality){
        this.mHighestSoundQuality = highestSoundQuality;
    }

    /**
     * Returns the premium flag exactly as it was set.
     */
    public boolean isPremiumAccess(){ return mbPremiumAccess; }
    public void setPremiumAccess(boolean premiumAccess){
        this.mbPremiumAccess = premiumAccess;
    }

    public boolean isCanGetTrial(){
        return mbCanGetTrial;
    }
    public void setCanGetTrial(boolean canGetTrial){
        this.mbCanGetTrial = canGetTrial;
    }

    public int getOfflineGracePeriod(){
        return mOfflineGracePeriod;
    }
    public void setOfflineGracePeriod(int offlineGracePeriod){
        this.mOfflineGracePeriod = offlineGracePeriod;
    }

    @Override
    public String toString(){
        // Status and type are wrapped in single quotes, and so are the two booleans and the grace
        // period. The validity date and the highest sound quality print unquoted.
        return "Subscriptions{"+
                "mValidUntil=" + mValidUntil +
                ", mStatus='" + mStatus + '\'' +
                ", mType='" + mType + '\'' +
                "mHighestSoundQuality=" + mHighestSoundQuality +
                ", mbPremiumAccess='" + mbPremiumAccess + '\'' +
                ", mbCanGetTrial='" + mbCanGetTrial + '\'' +
                ", mOfflineGracePeriod='" + mOfflineGracePeriod + '\'' +
                '}';
    }
}

/*
 * Holds the service configuration for the process as one shared instance. It stores base URLs for
 * configuration, authentication, channel lineup, presets, metadata, historical metadata,
 * on-demand, messaging, epg, token, streaming royalty reporting and a mountain server. It also
 * holds consumer identifiers, registration, password-reset and account-management links, a
 * campaign code and a maximum idle time. Package code fetches the instance with getInstance, fills
 * it through the setters and later reads it through the getters. Most accessors are protected, and
 * setAuthenticationBaseUrl is the public exception.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * <p>
 * Holds the service configuration values.
 */
@SuppressWarnings({"unused", "JavaDoc"})
public class ConfigurationResponse {

    // Private so the holder class is the only creator, giving one configuration object per class
    // loader.
    private ConfigurationResponse() {

    }

    // Class initialization builds the instance lazily on the first getInstance call and never
    // replaces it. Values set on it are therefore shared by every caller.
    private static class InstanceHolder{
        private static final ConfigurationResponse instance = new ConfigurationResponse();
    }

    static ConfigurationResponse getInstance() {
        return InstanceHolder.instance;
    }

    // configurationBaseUrl has only a setter, as do messagingBaseUrl, registrationUrl, epgBaseUrl
    // and epgConsumerType. These five values leave the object only through toString.
    private String configurationBaseUrl;
    private String authenticationBaseUrl;
    private String channelLineUpBaseUrl;
    private String presetsBaseUrl;
    private String metadataBaseUrl;
    private String historicalMetadataBaseUrl;
    private String onDemandBaseUrl;
    private String messagingBaseUrl;
    private String registrationUrl;
    private String epgBaseUrl;
    private String tokenBaseUrl;
    private String forgotPasswordUrl;
    private String authenticationConsumer;
    private String channelLineupConsumer;
    private String onDemandConsumer;
    private String epgConsumerType;
    private String mountainServerUrl;
    private String streamingRoyaltyReportingBaseUrl;
    // Primitive long, so it reads 0 until setConfigMaxIdleTime runs, while every String field
    // reads null. This class does not fix a unit for it.
    private long configMaxIdleTime;
    private String campaignCode;
    private String manageAccount;

    protected String getChannelLineupConsumer() {
        return channelLineupConsumer;
    }

    protected void setChannelLineupConsumer(String channelLineupConsumer) {
        this.channelLineupConsumer = channelLineupConsumer;
    }

    protected void setConfigMaxIdleTime(long configMaxIdleTime) {
        this.configMaxIdleTime = configMaxIdleTime;
    }

    protected long getConfigMaxIdleTime() {
        return configMaxIdleTime;
    }

    protected void setConfigurationBaseUrl(String configurationBaseUrl) {
        this.configurationBaseUrl = configurationBaseUrl;
    }

    // The only public mutator: code outside the package can change the authentication base URL on
    // the shared instance, but reading it back still needs package or subclass access.
    public void setAuthenticationBaseUrl(String authenticationBaseUrl) {
        this.authenticationBaseUrl = authenticationBaseUrl;
    }

    protected String getAuthenticationBaseUrl() {
        return authenticationBaseUrl;
    }

    protected String getChannelLineUpBaseUrl() {
        return channelLineUpBaseUrl;
    }

    protected void setChannelLineUpBaseUrl(String channelLineUpBaseUrl) {
        this.channelLineUpBaseUrl = channelLineUpBaseUrl;
    }

    protected void setEpgBaseUrl(String epgBaseUrl) {
        this.epgBaseUrl = epgBaseUrl;
    }

    protected String getTokenBaseUrl() {
        return tokenBaseUrl;
    }

    protected void setTokenBaseUrl(String tokenBaseUrl) {
        this.tokenBaseUrl = tokenBaseUrl;
    }

    protected String getPresetsBaseUrl() {
        return presetsBaseUrl;
    }

    protected void setPresetsBaseUrl(String presetsBaseUrl) {
        this.presetsBaseUrl = presetsBaseUrl;
    }

    protected String getMetadataBaseUrl() {
        return metadataBaseUrl;
    }

    protected void setMetadataBaseUrl(String metadataBaseUrl) {
        this.metadataBaseUrl = metadataBaseUrl;
    }

    protected String getHistoricalMetadataBaseUrl() {
        return historicalMetadataBaseUrl;
    }

    protected void setHistoricalMetadataBaseUrl(String historicalMetadataBaseUrl) {
        this.historicalMetadataBaseUrl = historicalMetadataBaseUrl;
    }

    protected String getOnDemandBaseUrl() {
        return onDemandBaseUrl;
    }

    protected void setOnDemandBaseUrl(String onDemandBaseUrl) {
        this.onDemandBaseUrl = onDemandBaseUrl;
    }

    protected void setMessagingBaseUrl(String messagingBaseUrl) {
        this.messagingBaseUrl = messagingBaseUrl;
    }

    protected void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    // The parameter is called forgotPassword but is stored in forgotPasswordUrl, which
    // getForgotPasswordUrl returns unchanged.
    protected void setForgotPasswordUrl(String forgotPassword) {
        this.forgotPasswordUrl = forgotPassword;
    }

    protected String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    protected String getManageAccount() {
        return manageAccount;
    }

    protected void setAuthenticationConsumer(String authenticationConsumer) {
        this.authenticationConsumer = authenticationConsumer;
    }

    protected String getAuthenticationConsumer() {
        return authenticationConsumer;
    }

    protected String getOnDemandConsumer() {
        return onDemandConsumer;
    }

    protected void setOnDemandConsumer(String onDemandConsumer) {
        this.onDemandConsumer = onDemandConsumer;
    }

    protected void setEpgConsumerType(String epgConsumerType) {
        this.epgConsumerType = epgConsumerType;
    }

    protected void setMountainServerUrl(String mountainServerUrl) {
        this.mountainServerUrl = mountainServerUrl;
    }

    protected String getMountainServerUrl() {
        return mountainServerUrl;
    }

    protected void setStreamingRoyaltyReportingBaseUrl(String streamingRoyaltyReportingBaseUrl) {
        this.streamingRoyaltyReportingBaseUrl = streamingRoyaltyReportingBaseUrl;
    }

    protected String getStreamingRoyaltyReportingBaseUrl() {
        return streamingRoyaltyReportingBaseUrl;
    }

    protected void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    protected String getCampaignCode() {
        return campaignCode;
    }

    protected void setManageAccount(String manageAccount) {
        this.manageAccount = manageAccount;

    }

    @Override
    public String toString() {
        // Labels use an m prefix and write EPG in capitals, so they differ from the field names.
        // Null values print as the text null and the idle time prints as a plain number.
        return "ConfigurationResponse{" +
                "mAuthenticationBaseUrl='" + authenticationBaseUrl + '\'' +
                ", mConfigurationBaseUrl='" + configurationBaseUrl + '\'' +
                ", mChannelLineUpBaseUrl='" + channelLineUpBaseUrl + '\'' +
                ", mPresetsBaseUrl='" + presetsBaseUrl + '\'' +
                ", mMetadataBaseUrl='" + metadataBaseUrl + '\'' +
                ", mHistoricalMetadataBaseUrl='" + historicalMetadataBaseUrl + '\'' +
                ", mOnDemandBaseUrl='" + onDemandBaseUrl + '\'' +
                ", mMessagingBaseUrl='" + messagingBaseUrl + '\'' +
                ", mRegistrationUrl='" + registrationUrl + '\'' +
                ", mEPGBaseUrl='" + epgBaseUrl + '\'' +
                ", mTokenBaseUrl='" + tokenBaseUrl + '\'' +
                ", mForgotPasswordUrl='" + forgotPasswordUrl + '\'' +
                ", mAuthenticationConsumer='" + authenticationConsumer + '\'' +
                ", mChannelLineupConsumer='" + channelLineupConsumer + '\'' +
                ", mOnDemandConsumer='" + onDemandConsumer + '\'' +
                ", mEPGConsumerType='" + epgConsumerType + '\'' +
                ", mMountainServerUrl='" + mountainServerUrl + '\'' +
                ", mStreamingRoyaltyReportingBaseUrl='" + streamingRoyaltyReportingBaseUrl + '\'' +
                ", mConfigMaxIdleTime=" + configMaxIdleTime +
                ", mCampaignCode='" + campaignCode + '\'' +
                ", mManageAccount='" + manageAccount + '\'' +
                '}';
    }

}

/*
 * Process-wide configuration for the integration, reached through getInstance, which returns one
 * instance held in a nested holder class. setBrand must run first: it records the brand and builds
 * the production and pre-production configuration urls that getBaseUrl, resolveConfigUrl and
 * getConfigUrls then read. An AuthenticationSession passed to setContext supplies the account id,
 * the expiry suffix for the base url, and the logout call. Most other getters return fixed values
 * or static fields shared by every caller.
 */
package com.solrovia.playfi.sdk.siriusxm;

import org.apache.commons.lang3.StringUtils;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import java.util.HashMap;

/**
 * This class identifies the configurable elements used for the SiriusXM integration.
 */
public class SiriusXmConfig {

    /**
     * Null until setContext; getContextId and getBaseUrl allow for that, but logout calls through
     * it directly.
     */
    private AuthenticationSession context;
    /**
     * configUrl, defaultConfigUrl, preProdConfigUrl and configUrls are static and stay null until
     * setBrand runs with a non-null brand.
     */
    private static String configUrl;
    private static String defaultConfigUrl;
    private static String preProdConfigUrl;
    private static HashMap<SxmTypes.ConfigEnvironment, String> configUrls;
    private static String zeroKey = "00000000000000000000000000000000";
    private static String hexAlphabet = "0123456789ab";
    /**
     * Holds the caller's own array: setKey stores it and getKey returns it without copying.
     */
    private static byte[] key = null;
    private String supportPhone = "tel:18666352349";

    private Brand brand;
    enum Brand {
        SOLROVIA,
        WREN,
        SOUNDUNITED_DT,
        SOUNDUNITED_POLK,
        MARTINLOGAN,
        PARADIGM,
        MCINTOSH,
        KLIPSCH,
        ARCAM,
        DISH
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built then,
     * once, under the thread safety of class initialization.
     */
    private static class InstanceHolder {
        private static final SiriusXmConfig instance = new SiriusXmConfig();
    }

    private SiriusXmConfig() {
    }

    static SiriusXmConfig getInstance() {
        return InstanceHolder.instance;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;


        // The condition lists all ten Brand constants, so any non-null brand rebuilds the urls,
        // and a null brand leaves the earlier ones in place.
        if (brand == Brand.SOLROVIA || brand == Brand.SOUNDUNITED_DT || brand == Brand.SOUNDUNITED_POLK ||
                brand == Brand.WREN || brand == Brand.MARTINLOGAN || brand == Brand.PARADIGM ||
                brand == Brand.MCINTOSH || brand == Brand.KLIPSCH || brand == Brand.ARCAM
                || brand == Brand.DISH) {
            // The setting "siriusxm.server" (scheme and host) replaces both hosts, e.g. for a local
            // stand-in server.
            String server = System.getProperty("siriusxm.server");
            // Without the setting, each url is its fixed host plus its path; with it, both urls
            // share the given host and keep their different paths.
            defaultConfigUrl = (server != null ? server : "https://www.siriusxm.com") + "/userservices/configuration/en-us/json/solrovia/config";
            configUrl = defaultConfigUrl;
            preProdConfigUrl = (server != null ? server : "https://pprod-configuration.siriusxm.com") + "/configuration/en-us/json/solrovia/config";
            configUrls = new HashMap<>();
            configUrls.put(SxmTypes.ConfigEnvironment.CONFIG_PROD, configUrl);
            configUrls.put(SxmTypes.ConfigEnvironment.CONFIG_PPROD, preProdConfigUrl);
        }

    }

    protected boolean isEnabled() {
        return true;
    }

    protected String getBaseUrl() {
        // A null brand, as before setBrand is called, falls to the else branch and returns null.
        if (brand ==Brand.SOLROVIA || brand ==Brand.SOUNDUNITED_DT || brand == Brand.SOUNDUNITED_POLK
                || brand == Brand.WREN || brand == Brand.MARTINLOGAN || brand == Brand.PARADIGM
                || brand == Brand.MCINTOSH || brand == Brand.KLIPSCH || brand == Brand.ARCAM
                || brand == Brand.DISH) {
            // With an expiry, each match of the literal path segment gets the expiry appended,
            // e.g. expiry 123 makes that segment end in 123; the first argument is a regex and
            // replaceAll rewrites every occurrence.
            if (context != null && context.getExpiry() != null) {
                return defaultConfigUrl.replaceAll("solrovia", "solrovia" + context.getExpiry());
            } else {
                return defaultConfigUrl;
            }
        } else
            return null;
    }

    /**
     * Only an exact match of the pre-production url selects it; any other value, blank or null
     * input included, gives the production url, which is null before setBrand.
     */
    protected String resolveConfigUrl(String baseUrl) {
        // If the given url is the pre-prod config url, the pre-prod config url is used.
        if (!StringUtils.isBlank(baseUrl) && baseUrl.equals(preProdConfigUrl)) {
            return preProdConfigUrl;
        }
        // Otherwise the production config url is used.
        return configUrl;
    }

    protected String getCareUrl() {
        return "https://care.siriusxm.com/";
    }

    protected String getTrialUrl() {
        return "https://www.siriusxm.com/freetrial";
    }

    protected String getLocale() {
        return "en-us";
    }

    protected String getFormat() {
        return "json";
    }

    protected byte[] getKey() {
        return key;
    }

    void setKey(byte[] k) {
        key = k;
    }

    protected String getZeroKey() {
        return zeroKey;
    }

    protected String getHexAlphabet() {
        return hexAlphabet;
    }

    protected void setHexAlphabet(String s) {
        hexAlphabet = s;
    }

    protected String getContextId() {
        return (context != null)?context.getAccountId():null;
    }

    /**
     * Needs setContext first; with no context this throws NullPointerException.
     */
    protected boolean logout(ControllerEnums.ZoneType zoneType) {
        return context.logout(zoneType);
    }

    public void setContext(AuthenticationSession context) {
        this.context = context;
    }

    public void setZeroKey(String zeroKey) {
        SiriusXmConfig.zeroKey = zeroKey;
    }

    protected String getHeaderName() {
        return "X-SiriusXM-EIPSC";
    }

    protected String getApiKey() {
        return "YOUR_API_KEY";
    }

    protected HashMap<SxmTypes.ConfigEnvironment, String> getConfigUrls() {
        return configUrls;
    }

    protected String getSupportPhone() { return supportPhone; }

    protected String getAppName() {
        String appName;


        // Switching on a null brand throws NullPointerException, so setBrand must come before
        // this; each of the ten constants has its own case.
        switch(brand) {
            case SOLROVIA:
                appName = "AudioApp-Alder";
                break;
            case SOUNDUNITED_DT:
                appName = "AudioApp-Birch";
                break;
            case SOUNDUNITED_POLK:
                appName = "AudioApp-Cedar";
                break;
            case WREN:
                appName = "AudioApp-Elm";
                break;
            case MARTINLOGAN:
                appName = "AudioApp-Fir";
                break;
            case PARADIGM:
                appName = "AudioApp-Hazel";
                break;
            case MCINTOSH:
                appName = "AudioApp-Larch";
                break;
            case KLIPSCH:
                appName = "AudioApp-Maple";
                break;
            case ARCAM:
                appName = "AudioApp-Pine";
                break;
            case DISH:
                appName = "AudioApp-Rowan";
                break;
            default:
                appName = "AudioApp-Alder";
                break;
        }
        return appName;
    }
}

/*
 * Keeps this device's Amazon SNS platform endpoint in step with its push token. registerEndpoint
 * finds or creates the endpoint and records it per token. unregisterEndpoint unsubscribes the
 * recorded subscriptions and deletes the endpoint. One process-wide instance holds the SNS client,
 * both per-token maps and the last endpoint ARN, which resolveEndpointArn reuses on later
 * registrations. Retries are delayed starts of the register or unregister service, posted on a
 * main-thread handler. The maps live only in memory, so after a process restart unregisterEndpoint
 * finds nothing until registerEndpoint runs again.
 */
package com.solrovia.playfi.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.solrovia.playfi.AppLogger;
import com.reporting.crash.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnsEndpointManager {
    public enum PushPlatform {
        GCM, ADM
    }

    private static SnsEndpointManager instance;

    private final Context context;
    /**
     * Bound to the main looper, so retries posted from a service's worker thread still run after
     * that thread and service have finished.
     */
    private final Handler handler;
    /**
     * Maps each token to its endpoint ARN; filled by registerEndpoint and emptied entry by entry
     * by unregisterEndpoint.
     */
    private final Map<String, String> endpointArns;
    /**
     * Maps each token to the subscription ARNs that must be unsubscribed before its endpoint is
     * deleted.
     */
    private final Map<String, List<String>> subscriptionArns;
    private final AmazonSNSClient snsClient;
    /**
     * ARN from the last create or match in createPlatformEndpoint; cleared after a successful
     * delete, so the next registration starts from scratch.
     */
    private String lastEndpointArn;

    private SnsEndpointManager(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.endpointArns = new HashMap<>();
        this.subscriptionArns = new HashMap<>();

        //Build SNS client with Cognito credentials.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context, "",
                "",
                "<UNAUTH_ROLE_ARN>",
                "<AUTH_ROLE_ARN>",
                Regions.US_EAST_1
        );

        // The credentials provider is built for US_EAST_1 while SNS calls are sent to US_WEST_2;
        // the two regions are set independently.
        snsClient = new AmazonSNSClient(credentialsProvider);
        snsClient.setRegion(Region.getRegion(Regions.US_WEST_2));

        this.context = context;
    }

    /**
     * Creation is lazy and synchronized, so concurrently starting services share one instance;
     * only the first caller's context is kept, and both services pass the application context.
     */
    public static SnsEndpointManager getInstance(Context context) {
        synchronized (SnsEndpointManager.class) {
            if (instance == null) {
                instance = new SnsEndpointManager(context);
            }
        }

        return instance;
    }

    /**
     * Returns true once the endpoint is resolved and recorded, and false if any step throws, which
     * callers use to schedule a retry. Calling again with the same token replaces the recorded ARN
     * and resets that token's subscription list.
     */
    public boolean registerEndpoint(String token, PushPlatform platform) {
        boolean result;

        try {
            String PLATFORM_APPLICATION_ARN;
            switch (platform) {
                case GCM:
                    PLATFORM_APPLICATION_ARN = "";
                    break;
                case ADM:
                    PLATFORM_APPLICATION_ARN = "";
                    break;
                default:
                    // Only reachable if PushPlatform gains a value without a case here; the
                    // exception is caught below and becomes a false result.
                    throw new com.amazonaws.services.sqs.model.UnsupportedOperationException("Service [" + platform + "] not supported");
            }

            String endpointArn = resolveEndpointArn(PLATFORM_APPLICATION_ARN, token);

            this.endpointArns.put(token, endpointArn);
            AppLogger.debug("PushNotification", "Platform Endpoint [" + endpointArn + "]");

            List<String> arnList = new ArrayList<>();

            this.subscriptionArns.put(token, arnList);

            result = true;
        } catch (Exception e) {
            AppLogger.debug("PushNotification", "Exception [" + e.getMessage() + "]");
            result = false;

            if ("release".contentEquals("release")) {
                // Failures are also passed to the crash reporter along with the debug log.
                CrashReporter.logException(e);
            }
        }

        return result;
    }

    /**
     * Returns true both on success and when there is nothing to delete (no token or no ARN
     * recorded for it). It returns false only when an SNS call throws, so the unregister service
     * retries real failures only.
     */
    public boolean unregisterEndpoint(String token) {
        // A null token, as sent by a retry without a stored token, falls back to the first
        // recorded token in HashMap order; that choice is arbitrary when several are stored.
        if ((token == null) && (this.endpointArns.size() > 0)) {
            token = this.endpointArns.entrySet().iterator().next().getKey();
        }

        if (token == null) {
            return true;
        }

        String endpointArn = this.endpointArns.get(token);
        if (endpointArn == null) {
            return true;
        }

        try {
            List<String> subSetEntry = this.subscriptionArns.get(token);
            if (subSetEntry != null) {
                Iterator<String> arnIterator = subSetEntry.iterator();
                while (arnIterator.hasNext()) {
                    String subArn = arnIterator.next();
                    this.snsClient.unsubscribe(subArn);
                }
                // Subscriptions are dropped before the endpoint delete; if that delete throws, the
                // endpoint entry remains for the retry but the subscription list is gone.
                this.subscriptionArns.remove(token);
            }

            DeleteEndpointRequest deleteEndpointRequest = new DeleteEndpointRequest()
                    .withEndpointArn(endpointArn);

            this.snsClient.deleteEndpoint(deleteEndpointRequest);
            setLastEndpointArn(null);

            // Removed only after deleteEndpoint succeeds, so a failed attempt leaves the ARN for
            // the retry to find.
            this.endpointArns.remove(token);

            AppLogger.debug("PushNotification", "Deleted Endpoint [" + endpointArn + "]");

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The delay is in milliseconds; the posted runnable only restarts the register service, which
     * rechecks the push preference itself.
     */
    public void scheduleRegister(int delay) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent registerIntent = new Intent(context,
                        PushNotificationRegisterService.class);
                context.startService(registerIntent);
            }
        }, delay);
    }

    public void scheduleRegisterDefault() {
        // 10 × 60000 = 600000 ms, well within int range.
        int delay = (int) (10 * DateUtils.MINUTE_IN_MILLIS);
        this.scheduleRegister(delay);
    }


    public void scheduleUnregisterDefault(String tokenSTring) {
        int delay = (int) (10 * DateUtils.MINUTE_IN_MILLIS);
        this.scheduleUnregister(delay, tokenSTring);
    }

    /**
     * The token travels as an intent extra; a null token makes unregisterEndpoint use its
     * fallback.
     */
    public void scheduleUnregister(int delay, final String token) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent unregisterIntent = new Intent(context, PushNotificationUnregisterService.class);
                unregisterIntent.putExtra("com.solrovia.playfi.pushnotification.token_string_extra", token);
                context.startService(unregisterIntent);
            }
        }, delay);
    }

    /**
     * Starts from lastEndpointArn, creating an endpoint if none is cached, then reads its
     * attributes and rewrites Token and Enabled when either is off. Example: a cached ARN whose
     * device token has rotated reports the old Token, so updateNeeded is true, the new token is
     * written and the same ARN is returned. If the cached endpoint no longer exists,
     * NotFoundException leads to a fresh create with no update.
     */
    private String resolveEndpointArn(String platformArn, String token) {
        String endpointArn = getLastEndpointArn();
        boolean newEntry = endpointArn == null;
        boolean updateNeeded = false;
        if (newEntry) {
            endpointArn = createPlatformEndpoint(snsClient, platformArn, token);
            // Reset so that an endpoint just created is not created a second time below, unless
            // the attribute lookup reports it missing.
            newEntry = false;
        }

        try {
            GetEndpointAttributesRequest getEndpointAttributesRequest = new GetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn);

            GetEndpointAttributesResult getEndpointAttributesResult = snsClient.getEndpointAttributes(getEndpointAttributesRequest);

            updateNeeded = !getEndpointAttributesResult.getAttributes().get("Token").equals(
                    token)
                    || !getEndpointAttributesResult.getAttributes().get("Enabled").equalsIgnoreCase("true");

        } catch (NotFoundException nfe) {
            // updateNeeded stays false here, since the endpoint created next already carries the
            // current token.
            newEntry = true;
        }

        if (newEntry) {
            endpointArn = createPlatformEndpoint(snsClient, platformArn, token);
        }

        if (updateNeeded) {
            Map<String, String> attribs = new HashMap<>();
            attribs.put("Token", token);
            attribs.put("Enabled", "true");
            SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn).withAttributes(attribs);

            snsClient.setEndpointAttributes(setEndpointAttributesRequest);
        }

        return endpointArn;
    }

    /**
     * Creates an endpoint for the token. When SNS rejects the request with a message saying an
     * endpoint with the same token already exists, the regex pulls that endpoint's ARN out of the
     * message and reuses it. Any other invalid-parameter error is rethrown to registerEndpoint.
     */
    private String createPlatformEndpoint(AmazonSNSClient snsClient, String platformArn,
                                  String token) {

        String endpointArn;

        try {
            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(platformArn).withToken(token);
            CreatePlatformEndpointResult createPlatformEndpointResult = snsClient
                    .createPlatformEndpoint(platformEndpointRequest);
            endpointArn = createPlatformEndpointResult.getEndpointArn();
        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            String regex = ".*Endpoint (arn:aws:sns[^ ]+) already exists with the same Token.*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(message);
            if (m.matches()) {
                endpointArn = m.group(1);
            } else {
                throw ipe;
            }
        }

        // Cached on both paths, so the next resolveEndpointArn starts from this ARN instead of
        // creating another.
        setLastEndpointArn(endpointArn);

        return endpointArn;
    }

    private String getLastEndpointArn() {
        return this.lastEndpointArn;
    }

    private void setLastEndpointArn(String value) {

        this.lastEndpointArn = value;
    }
}

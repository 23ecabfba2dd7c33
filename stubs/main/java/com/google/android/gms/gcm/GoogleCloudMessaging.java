// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, which no registry reached here serves):
// only the token scope constant that the app uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

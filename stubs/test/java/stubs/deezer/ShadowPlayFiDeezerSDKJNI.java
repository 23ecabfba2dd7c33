// Stand-in for the native library "playfideezer": a Robolectric shadow of the natives of PlayFiDeezerSDKJNI. init
// keeps the language and app id and starts the stand-in web API (DeezerServer), pointing the app's setting at it;
// login opens a session for a token and user id, valid for an hour (an empty token or id is refused as not signed in);
// cleanup ends it.
package stubs.deezer;

import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.LoginInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solrovia.playfi.sdk.deezer.PlayFiDeezerSDKJNI")
public class ShadowPlayFiDeezerSDKJNI {

    /** The session's language, app id and token; null before init and after cleanup. */
    public static String language, appId, token;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized void initNative(String language, String appId, DeezerException e) {
        ShadowPlayFiDeezerSDKJNI.language = language;
        ShadowPlayFiDeezerSDKJNI.appId = appId;
        DeezerServer.start();
    }

    @Implementation
    protected static synchronized void cleanupNative() {
        token = null;
    }

    @Implementation
    protected static synchronized LoginInfo loginNative(String accessToken, String userId, DeezerException e) {
        if (appId == null || accessToken == null || accessToken.isEmpty() || userId == null || userId.isEmpty()) {
            e.setErrorEnum(DeezerErrorCode.PLAYFI_DEEZER_NOT_LOGGED_IN);
            return null;
        }
        token = accessToken;
        LoginInfo info = new LoginInfo();
        info.setAccessToken(accessToken);
        info.setExpire(System.currentTimeMillis() / 1000 + 3600);
        return info;
    }
}

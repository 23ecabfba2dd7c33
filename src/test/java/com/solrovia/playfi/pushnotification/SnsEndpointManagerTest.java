package com.solrovia.playfi.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubs.push.SnsStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnsEndpointManagerTest {

    @Test
    public void registersOneEndpointPerTokenAndDeletesItOnUnregister() throws Exception {
        SnsStandIn sns = SnsStandIn.start();
        SnsEndpointManager manager = SnsEndpointManager.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(manager.registerEndpoint("token-1", SnsEndpointManager.PushPlatform.ADM));
        assertTrue(manager.registerEndpoint("token-1", SnsEndpointManager.PushPlatform.ADM));
        assertEquals(1, sns.endpoints.size());

        // the endpoint was disabled on the server side: registering again enables it
        Map<String, String> attributes = sns.endpoints.values().iterator().next();
        attributes.put("Enabled", "false");
        assertTrue(manager.registerEndpoint("token-1", SnsEndpointManager.PushPlatform.ADM));
        assertEquals("true", attributes.get("Enabled"));

        // Even with a null argument, unregistering removes the endpoint registered above.
        assertTrue(manager.unregisterEndpoint(null));
        assertTrue(sns.endpoints.isEmpty());
    }
}

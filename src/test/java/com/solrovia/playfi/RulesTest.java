/*
 * Runs three start-up rules against the whole app through AppStart. The main menu leaves out a
 * service the phone cannot use, even though the app's service list still has it. A speaker has
 * zone index -1 until it is paired and 0 after. Opening the troubleshooting page returns false and
 * shows a toast when no activity can handle it. The After method closes the speaker, if one was
 * made, and ends the app.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ListView;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;

/** Rules of the start: which services the menu lists, zone lookup of a speaker, a phone without a browser. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Only the zone test makes this speaker; in the other tests it stays null, hence the check in
     * stop.
     */
    private SpeakerStandIn kitchen;

    @After
    public void stop() {
        if (kitchen != null) {
            kitchen.close();
        }
        AppStart.stop();
    }

    @Test
    public void aServiceThePhoneCannotUseIsNotListed() {
        // No speaker is made at this address, so the check runs against a menu built without any
        // speaker found.
        MainMenuActivity menu = AppStart.mainMenu("127.0.3.99").get();
        ListView list = (ListView) menu.findViewById(R.id.main_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(menu.getString(R.string.Amazon_Music).equals(((ListItem) list.getItemAtPosition(i)).getTitle()));
        }
        boolean amazonKnown = false;
        // The entry is still in the list that getServiceInfoList(true) returns, so the menu left
        // it out rather than the app not knowing it.
        for (ServiceEntry entry : ApplicationSingleton.getInstance().getServiceInfoList(true)) {
            amazonKnown |= entry.getService() == ApplicationSingleton.MusicService.AMAZON;
        }
        assertTrue(amazonKnown);
    }

    @Test
    public void aSpeakerOnlyHasAZoneOnceItIsPaired() throws Exception {
        kitchen = new SpeakerStandIn("127.0.3.2", "r1", "Kitchen", "140100");
        AppStart.mainMenu(kitchen.address);
        PlayFiController controller = PlayFiController.getInstance();
        // Waits until discovery reports the speaker; unpaired, it has no zone and its index is -1.
        AppStart.await(() -> controller.getDevice(kitchen.id) != null);
        PlayFiDevice device = controller.getDevice(kitchen.id);
        assertEquals(-1, ApplicationSingleton.getInstance().getZoneIndexForDevice(device));
        controller.pair(device);
        AppStart.await(() -> controller.weArePaired(ZoneType.ZONE_0));
        assertEquals(0, ApplicationSingleton.getInstance().getZoneIndexForDevice(device));
    }

    @Test
    public void aPhoneWithoutABrowserIsToldSo() {
        MainMenuActivity menu = AppStart.mainMenu("127.0.3.99").get();
        // With checkActivities on, Robolectric makes startActivity throw when no activity resolves
        // the intent, as is the case here for the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles a web page
        assertFalse(ApplicationSingleton.getInstance().openBrowser(menu,
                Uri.parse(ApplicationSingleton.getInstance().getTroubleShootingUrl(0))));
        assertEquals(menu.getString(R.string.Browser_Disabled_Message), ShadowToast.getTextOfLatestToast());
    }
}

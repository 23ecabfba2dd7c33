package com.solrovia.playfi.siriusxm;

import static com.solrovia.playfi.siriusxm.SiriusXmTests.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.siriusxm.ui.MainMenuFragment;
import com.solrovia.playfi.siriusxm.ui.channels.*;
import com.solrovia.pr5utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.siriusxm.SxmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SxmScratchUiTest {
    @Test
    public void ui() throws Exception {
        SxmServer.start();
        resetEngine();
        SxmServer.subscribe(USER, true);
        Application app = RuntimeEnvironment.getApplication();
        SiriusXmActivity a = Robolectric.buildActivity(SiriusXmActivity.class, new Intent(app, SiriusXmActivity.class)).setup().get();
        await(() -> top(a) != null && !(top(a) instanceof com.solrovia.playfi.siriusxm.login.LoginProgressFragment));
        System.out.println("top " + top(a));
        signIn(a, PASSWORD);
        Fragment menu = screen(a, MainMenuFragment.class, app.getString(R.string.Channels));
        tap(menu, app.getString(R.string.Channels));
        Fragment genres = screen(a, ChannelsCategoryFragment.class, "Rock");
        tap(genres, "Pop");
        Fragment channels = screen(a, ChannelsListFragment.class, "Pop 2K");
        System.out.println("channels ok " + list(channels).getAdapter().getCount());
    }
}

/*
 * Builds the speaker screen: the zone card goes first in the container, then one session card for
 * each live session, kept in an insertion-ordered map by session id. onCreateView must run before
 * the resume, pause and destroy callbacks, because they use the zone card it makes. While the
 * screen is resumed, a main-thread handler reruns refreshSessions every two seconds. Each refresh
 * matches cards to the controller's sessions, then updates, closes or adds cards. The cards call
 * back through the SessionHelper methods to close a card, re-key a wizard's card once its session
 * has a real id, or force a refresh.
 */
package com.solrovia.playfi.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The speaker screen (fragment tag "ModuleFragment"): first the {@link ZoneModule} card of the phone's
 * current zone, then one {@link SessionModule} card for each live session the speakers report, all
 * refreshed every two seconds, and the buttons that start the line-in ("Input Streaming") and TV
 * Multiroom wizards as new cards.
 */
public class ModuleFragment extends Fragment implements BaseModule.SessionHelper {

    /**
     * Delay in milliseconds between refreshes; the first refresh runs at once on resume.
     */
    private static final long REFRESH_PERIOD = 2000L;
    /**
     * Static, so temporary ids stay distinct across instances of this fragment. Each button press
     * takes the next number, so the first press gives a suffix of 1.
     */
    private static int tempIdCounter;

    /**
     * Keyed by session id, or by the temporary id of a new wizard card. Insertion order is the
     * order in which cards are resumed, paused and refreshed.
     */
    private final Map<String, SessionModule> modules = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so refreshes touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup moduleContainer;
    private ModuleParams moduleParams;
    private ZoneModule zoneModule;

    /**
     * Reposts itself after each run, so the loop continues until onPause removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshSessions();
            // Posted only after refreshSessions returns, so a slow refresh delays the next one and
            // runs never overlap.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_module_fragment, container, false);
        moduleContainer = (ViewGroup) view.findViewById(R.id.module_container);
        // Every card shares this one params object, which holds this fragment as the card's
        // helper.
        moduleParams = new ModuleParams(this);
        zoneModule = new ZoneModule(getActivity(), moduleContainer, moduleParams);
        // Added before any session card, so the zone card stays at the top.
        moduleContainer.addView(zoneModule.createModule());
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the line-in wizard at primary speaker selection, with no session and no
                // colour yet.
                addModule(new SessionModule(getActivity(), moduleContainer, moduleParams, "REDIST_TEMP_ID_" + (++tempIdCounter),
                        SessionModule.SessionState.PRIMARY_SPEAKER_SELECTION_STATE, null, null));
            }
        });
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the TV Multiroom wizard at source speaker selection, under its own
                // temporary id prefix.
                addModule(new SessionModule(getActivity(), moduleContainer, moduleParams, "TV_MULTIROOM_TEMP_ID_" + (++tempIdCounter),
                        SessionModule.SessionState.SOURCE_SPEAKER_SELECTION_STATE, null, null));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        zoneModule.resumeModule();
        // Iterates over a copy, so the loop is not broken if the map changes while the cards
        // resume.
        for (SessionModule module : new ArrayList<>(modules.values())) {
            module.resumeModule();
        }
        // Uses post rather than postDelayed, so the screen is filled at once instead of after two
        // seconds.
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        // Ends the refresh loop; without this, refreshes would continue while the screen is away.
        handler.removeCallbacks(refreshTask);
        zoneModule.pauseModule();
        for (SessionModule module : modules.values()) {
            module.pauseModule();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        zoneModule.destroyModule(false);
        for (SessionModule module : modules.values()) {
            module.destroyModule(false);
            module.cleanUp();
        }
        // A later onCreateView starts with no session cards, only a new zone card.
        modules.clear();
        super.onDestroyView();
    }

    /**
     * Registers the card, appends its view and resumes it at once, because a card added while the
     * screen is resumed would otherwise never get onResume.
     */
    private void addModule(SessionModule module) {
        modules.put(module.getSessionId(), module);
        moduleContainer.addView(module.createModule());
        module.resumeModule();
    }

    /**
     * Updates the zone card, adds a card for each new session and updates the others. Cards in a wizard are left as
     * they are (closed or updated once it ends); while a wizard runs, its own session gets no second card.
     */
    private void refreshSessions() {
        zoneModule.refresh();
        TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
        List<PlayFiSession> groups = new ArrayList<>();
        ArrayList<PlayFiSession> multiroomSessions = new ArrayList<>();
        ArrayList<PlayFiSession> directSessions = new ArrayList<>();
        ArrayList<PlayFiSession> remoteSessions = new ArrayList<>();
        // The controller fills the collections passed in; only the session map is read afterwards.
        PlayFiController.getInstance().getSessions(sessionMap, groups, multiroomSessions, directSessions, remoteSessions);

        // A copy from which matched sessions are removed; whatever remains has no card yet.
        Map<String, PlayFiSession> live = new LinkedHashMap<>(sessionMap);
        boolean wizardRunning = false;
        for (SessionModule module : new ArrayList<>(modules.values())) {
            // Removed even when the card is editing, so a session the card already holds never
            // gets a second card.
            PlayFiSession session = live.remove(module.getSessionId());
            wizardRunning |= module.isEditing();
            if (session != null && !module.isEditing()) {
                module.updateSession(session);
            } else if (!module.isEditing()) {
                // Reached when the card is not editing and its session is gone. closeModule
                // changes the map, which is why the loop runs over a copy.
                closeModule(module.getSessionId());
            }
        }
        // If any card is editing, nothing is added this round. For example, with one wizard card
        // open and two live sessions, neither session gets a card until a refresh after the wizard
        // ends.
        for (PlayFiSession session : wizardRunning ? new ArrayList<PlayFiSession>() : live.values()) {
            addModule(new SessionModule(getActivity(), moduleContainer, moduleParams, session,
                    SessionModule.acquireColor(getActivity()), null));
        }
    }

    //region SessionHelper
    @Override
    public void closeModule(String sessionId) {
        // An unknown id does nothing; otherwise the card is torn down and its view leaves the
        // container.
        SessionModule module = modules.remove(sessionId);
        if (module != null) {
            module.destroyModule(false);
            module.cleanUp();
            moduleContainer.removeView(module.getModuleView());
        }
    }

    @Override
    public void replaceSessionId(String oldSessionId, String newSessionId) {
        // Ignored if no card has the old id.
        SessionModule module = modules.remove(oldSessionId);
        if (module != null) {
            // A card that a refresh made meanwhile for the same session gives way to the wizard's.
            closeModule(newSessionId);
            // The wizard's card keeps its place in the map's order only if it was the last one
            // added; re-putting it moves it to the end.
            modules.put(newSessionId, module);
        }
    }

    @Override
    public void refreshMultiroomSession(String primaryDeviceId) {
        // The device id is not used; the whole screen is refreshed.
        refreshSessions();
    }

    @Override
    public void startUpdate(UpdateStatus status, String sessionId) {
        // The status and session id are not sent; the broadcast carries only the action of the
        // update screen.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.update.update_available_fragment"));
    }

    @Override
    public void startExtendedUpdate(String sessionId) {
        startUpdate(UpdateStatus.UPDATE, sessionId);
    }

    @Override
    public void onZonePaired(ControllerEnums.ZoneType zoneType) {
    }

    @Override
    public void onZoneUnpaired(ControllerEnums.ZoneType zoneType) {
    }

    @Override
    public void onCommunicationLost(String sessionId) {
        // A screen-wide toast that does not point at any card.
        Toast.makeText(getActivity(), R.string.Device_Lost, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTakenOver(String sessionId) {
        Toast.makeText(getActivity(), R.string.Device_In_Use, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRedistributionStopped(String sessionId) {
        // Refreshes at once, so the stopped session's card is closed or updated without waiting
        // for the next tick.
        refreshSessions();
    }

    @Override
    public void onInputSourcesFetched(String primaryDeviceId) {
    }
    //endregion
}

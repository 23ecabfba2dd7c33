/*
 * Sets up process-wide services when the app process starts and sends errors reported by the music
 * service managers to the screen of that service. onCreate configures the image cache, the default
 * font, Wi-Fi binding for network traffic, a main-thread freeze watchdog and an optional expansion
 * file search. It then registers one activity listener and one listener per service. Errors reach
 * a screen by two routes: at once through a service listener while an activity is current, or
 * later through the activity listener, which polls each manager when an activity is reported. Both
 * routes call switchSource to record and activate the error's zone before opening the service
 * activity with extras that name the error.
 */
package com.solrovia.playfi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.pandora.PandoraPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.amazon.ErrorNotifier;
import com.solrovia.playfi.sdk.controller.ActivityTracker;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerSession;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeErrorHandler;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager3;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStateHolder;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager2;
import com.solrovia.playfi.siriusxm.SiriusXMPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.update.ExpansionFiles;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Android creates one instance per process, so the listeners that onCreate installs on the manager
 * singletons are set once for the life of the process.
 */
public class PlayFiApplication extends Application
{
    /**
     * The order matters here: image loader and font defaults come before the base onCreate,
     * network binding and the watchdog follow, and the error listeners and sensitive keys are
     * installed last.
     */
    @Override
    public void onCreate()
    {
        new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();
        //initialize image loader
        DisplayImageOptions commonOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // These options become the defaults for every display request that does not pass its own
        // options, so images are cached both in memory and on disk unless a caller overrides that.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(commonOptions)
                .build();
        // The singleton must be initialized before any view asks it to display an image, which is
        // why this runs at application start.
        ImageLoader.getInstance().init(config);
        //end initialize image loader

        final String headlineFont = getString(R.string.font_primary);
        // The font path comes from a string resource, and the fontPath attribute lets a layout
        // override the default font for a single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(headlineFont)
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The image loader and font defaults are already in place when the base class runs, and no
        // activity exists yet.
        super.onCreate();

        // Route the process traffic over Wi-Fi once such a network is available
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !"6.0".equalsIgnoreCase( Build.VERSION.RELEASE) || Settings.System.canWrite(this)) ) {
			// Reached on API 21 and up unless the device is on API 23 or later, reports the
			// release string "6.0" exactly, and the app cannot write system settings. For example,
			// a device reporting "6.0.1" passes because the string differs.
			NetworkRequest.Builder builder = new NetworkRequest.Builder();

			// Only Wi-Fi transport is requested, so cellular or other networks never satisfy this
			// request or reach the callback.
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

			// The request stays registered after the first match, so onAvailable can run again
			// when another Wi-Fi network becomes available, and each call rebinds the process to
			// the newest one.
			cm.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onAvailable(Network network) {
					// Binding the process default network makes sockets opened afterwards by this
					// process use the given Wi-Fi network, even when the system default network is
					// something else.
					ConnectivityManager.setProcessDefaultNetwork(network);
				}
			});
		}

		// The watchdog watches the main thread for freezes. Installing a listener means a detected
		// freeze is logged through AppLogger and does not go to the watchdog's default handling,
		// and reporting only the main thread keeps other thread stacks out of the report.
		new ANRWatchDog().setReportMainThreadOnly().setANRListener(
				// Log the errors reported by this helper
				new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError exception) {
                        AppLogger.logThrowable(exception);
                    }
				})
				.start();

        //If application is using expansion files for update, check for the files
        if(getResources().getBoolean(R.bool.isPlayFiUsingExpansion)){
            // The search runs only when the resource flag is set. Its result is stored in
            // ApplicationSingleton as the searching flag, so other code can read it there.
            boolean result = ExpansionFiles.search(PlayFiApplication.this);
            // Stores the search result so that code elsewhere in the app can read it from
            // ApplicationSingleton.
            ApplicationSingleton.getInstance().setSearching(result);
        }

        //When an activity is reported, show a playback timeout or a pending service error if there is one
		ActivityTracker.getInstance().setActivityListener(new ActivityTracker.ActivityListener() {
			// Each reported activity runs a first-match chain: a Pandora timeout, then the pending
			// Pandora, KKBOX, SiriusXM timeout, SiriusXM, Amazon, iHeartRadio, Deezer, Rhapsody,
			// vTuner, Juke, Tidal and Qobuz checks. At most one screen opens per report. If Deezer
			// and Tidal both report errors, only Deezer's opens; Tidal is considered on a later
			// report once Deezer's getter returns null.
			@Override
			public void onActivity(Activity activity) {
                // Uses Pandora's own zone when it has one and falls back to the selected zone. The
                // same zone is then used for the media type and playing checks of both timeout
                // branches and the Amazon branch.
                ZoneType currentZone = PandoraManager.getInstance().getZone() == null ? PlayFiController.getInstance().getSelectedZone() : PandoraManager.getInstance().getZone();
			    //Check and see if the Pandora playback has timed out
                if(PlayerTypes.MediaType.PANDORA_MEDIA == PlayerManager.getInstance().getMediaType(currentZone)
                        && PandoraManager.getInstance().isPlaybackTimedOut()
                        && !(activity instanceof PandoraPlaybackTimeoutDialogActivity)
                        && (PlayerManager.getInstance().isPlaying(currentZone)
                        || PlayerManager.getInstance().isPaused(currentZone))){
                    // The instanceof check above keeps the dialog from relaunching when the
                    // reported activity is the dialog itself. Together the two flags reuse an
                    // existing dialog instance in the task and do not stack another.
                    Intent intent = new Intent(activity, PandoraPlaybackTimeoutDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Started for a result with request code 0, so the reporting activity receives
                    // the dialog's result callback.
                    activity.startActivityForResult(intent, 0);
                } else if (ErrorManager.getInstance().getError() != null) {
                    // The error source zone is recorded and possibly activated before the screen
                    // opens, so the screen starts with the zone of the error already current.
                    switchSource(ErrorManager.getInstance().getErrorSource());
                    Bundle args = new Bundle();
                    // The extra keys must stay the same as the ones the Pandora error listener
                    // below puts, because both routes open the same screen with the same
                    // expectations.
                    args.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", ErrorManager.getInstance().getError());
                    args.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);
                    ActivityNavigator.startActivity(activity, PandoraActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (KKBoxManager.getInstance().getStatus() != null) {
					// Uses the same two extra keys as the KKBOX status listener below, including
					// the boolean key that names Pandora, so the screen sees identical extras on
					// either route.
					switchSource(KKBoxManager.getInstance().getStatusZone());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum", KKBoxManager.getInstance().getStatus());
					args.putBoolean("PandoraLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, KKBoxActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
                    //Check if the SiriusXM playback has timed out
                } else if((PlayerTypes.MediaType.SIRIUSXM_EPISODE == PlayerManager.getInstance().getMediaType(currentZone)
                        || PlayerTypes.MediaType.SIRIUSXM_RADIO == PlayerManager.getInstance().getMediaType(currentZone))
                        && SxmManager.getInstance().isPlaybackTimedOut()
                        && !(activity instanceof SiriusXMPlaybackTimeoutDialogActivity)
                        && (PlayerManager.getInstance().isPlaying(currentZone)
                        || PlayerManager.getInstance().isPaused(currentZone))){
                    // Same launch pattern as the Pandora timeout: flags reuse an existing dialog,
                    // and the instanceof check keeps the dialog from launching itself.
                    Intent intent = new Intent(activity, SiriusXMPlaybackTimeoutDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivityForResult(intent, 0);
                    //Otherwise, check the other services to see if they want us to open a general error dialog
                } else if (SiriusXmSessionManager.getInstance().getCurrentChannel() != null) {
                    // A non-null value from getCurrentChannel counts as a pending SiriusXM error
                    // and goes in as the error extra, while getController supplies the zone. The
                    // listener below takes its zone from SxmManager.
                    switchSource(SiriusXmSessionManager.getInstance().getController());
                    Bundle args = new Bundle();
                    args.putSerializable("com.solrovia.playfi.sdk.siriusxm.error_enum", SiriusXmSessionManager.getInstance().getCurrentChannel());
                    args.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);
                    ActivityNavigator.startActivity(activity, SiriusXmActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
                } else if ((PlayerTypes.MediaType.AMAZON_TRACK == PlayerManager.getInstance().getMediaType(currentZone)
                        || PlayerTypes.MediaType.AMAZON_RADIO == PlayerManager.getInstance().getMediaType(currentZone)
                        )
                        && ErrorNotifier.getInstance().getError() != null) {
                    // Unlike the other pending-error branches, this one needs the current zone to
                    // be playing Amazon media. A stored Amazon error is not shown on activity
                    // changes while other media plays, but the Amazon listener below shows it
                    // immediately, whatever is playing.
                    switchSource(ErrorNotifier.getInstance().getController());
                    Bundle args = new Bundle();
                    args.putSerializable("com.solrovia.playfi.sdk.amazon.error", ErrorNotifier.getInstance().getError());
                    args.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);
                    ActivityNavigator.startActivity(activity, AmazonActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (IHeartRadioManager.getInstance().getError() != null) {
					switchSource(IHeartRadioManager.getInstance().getZone());
					Bundle args = new Bundle();
					// The error goes in under the same key string as in the iHeartRadio listener
					// below, so both routes deliver it the same way.
					args.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", IHeartRadioManager.getInstance().getError());
					args.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, IHeartRadioActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (DeezerSession.getInstance().getError() != null) {
					switchSource(DeezerSession.getInstance().getZone());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum", DeezerSession.getInstance().getError());
					args.putBoolean("DeezerLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, DeezerActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (RhapsodyStateHolder.getInstance().getStatus() != null) {
					// The status zone comes from the holder. The Rhapsody listener below uses the
					// zone passed to its callback.
					switchSource(RhapsodyStateHolder.getInstance().getStatusZone());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum", RhapsodyStateHolder.getInstance().getStatus());
					args.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, RhapsodyActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (VtunerSessionManager2.getInstance().getLastError() != null) {
					// vTuner keeps its last error and its zone separately, and both are read here
					// when a new activity is reported.
					switchSource(VtunerSessionManager2.getInstance().getErrorZone());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum", VtunerSessionManager2.getInstance().getLastError());
					args.putBoolean("VtunerLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, VtunerActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (JukeErrorHandler.getInstance().getLastError() != null) {
					// The value from getLastErrorDetails is passed to switchSource as the zone, as
					// the Juke listener below also does.
					switchSource(JukeErrorHandler.getInstance().getLastErrorDetails());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.juke.error_enum", JukeErrorHandler.getInstance().getLastError());
					args.putBoolean("JukeLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, JukeActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (TidalManager.getInstance().getError() != null) {
					// Tidal's zone comes from its manager, matching the Tidal listener below.
					switchSource(TidalManager.getInstance().getZone());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum", TidalManager.getInstance().getError());
					args.putBoolean("TidalLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, TidalActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				} else if (QobuzManager3.getInstance().getStatus() != null) {
					// The value from getPlaybackInfo is passed to switchSource as the zone. The
					// Qobuz listener below uses its callback's zone argument.
					switchSource(QobuzManager3.getInstance().getPlaybackInfo());
					Bundle args = new Bundle();
					args.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", QobuzManager3.getInstance().getStatus());
					args.putBoolean("QobuzLaunchedErrorDialogExternally", true);
					ActivityNavigator.startActivity(activity, QobuzActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
				}
			}
		});

		//Listener for Amazon Error
        ErrorNotifier.getInstance().setErrorListener(new ErrorNotifier.ErrorListener() {
            @Override
            public void onError(com.solrovia.playfi.sdk.amazon.Error error) {
                // With no current activity nothing opens now. If the manager still reports the
                // error when an activity is next reported, the activity listener shows it instead.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(activity != null) {
                    if (error != null) {
                        // The zone is read from the notifier, not from the error argument.
                        switchSource(ErrorNotifier.getInstance().getController());
                        Bundle args = new Bundle();
                        args.putSerializable("com.solrovia.playfi.sdk.amazon.error", error);
                        args.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);
                        ActivityNavigator.startActivity(activity, AmazonActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
                }
            }
        });

        //Listener for Pandora error
        ErrorManager.getInstance().setListener(new ErrorManager.ErrorListener() {
			@Override
			public void onError(ErrorCode errorCode) {
                ZoneType currentZone = PandoraManager.getInstance().getZone() == null ? PlayFiController.getInstance().getSelectedZone() : PandoraManager.getInstance().getZone();
                // Follows the same immediate route as the other listeners: it needs a current
                // activity and a non-null code, then switches to the error source zone and opens
                // the Pandora screen.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(activity != null) {
                    if (errorCode != null) {
                        switchSource(ErrorManager.getInstance().getErrorSource());
                        Bundle args = new Bundle();
                        args.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", errorCode);
                        args.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);
                        ActivityNavigator.startActivity(activity, PandoraActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
                }
			}
		});

		//Listener for SiriusXM error
		SiriusXmSessionManager.getInstance().setListener(new SiriusXmSessionManager.SessionListener() {
			@Override
			public void onChannelChanged(SiriusXmError error) {
                // The SiriusXM zone comes from SxmManager's current source, falling back to the
                // selected zone when that is null.
                ZoneType zoneType = SxmManager.getInstance().getCurrentSource() == null ? PlayFiController.getInstance().getSelectedZone() : SxmManager.getInstance().getCurrentSource();
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(activity != null) {
                    if (error != null) {
                        switchSource(zoneType);
                        Bundle args = new Bundle();
                        args.putSerializable("com.solrovia.playfi.sdk.siriusxm.error_enum", error);
                        args.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);
                        ActivityNavigator.startActivity(activity, SiriusXmActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
                    }
                }
			}
		});

        //Listener for KKBOX Error
        KKBoxManager.getInstance().setListener(new KKBoxManager.StatusListener() {
            @Override
            public void onStatusChanged(ResultCode status) {
                // A null status means nothing to report and is ignored. A non-null one is shown
                // even though the callback reports a status change and not only errors.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(activity != null) {
                    if (status != null) {
                        switchSource(KKBoxManager.getInstance().getStatusZone());
                        Bundle args = new Bundle();
                        args.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum", status);
                        args.putBoolean("PandoraLaunchedErrorDialogExternally", true);
                        ActivityNavigator.startActivity(activity, KKBoxActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
                }
            }
        });

        //Listener for iHeartRadio Error
        IHeartRadioManager.getInstance().setErrorListener(new IHeartRadioManager.ErrorListener() {
			@Override
			public void onError(IHeartRadioResult status) {
				// Same immediate route; the error extra key string matches the one in the
				// iHeartRadio branch of the activity listener.
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if(activity != null) {
					if (status != null) {
						switchSource(IHeartRadioManager.getInstance().getZone());
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", status);
						args.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, IHeartRadioActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
				}
			}
		});

		//Listener for Deezer Error
		DeezerSession.getInstance().setListener(new DeezerSession.DeezerErrorListener() {
			@Override
			public void onError(DeezerErrorCode errorCode) {
				// Deezer supplies no zone in the callback, so the session's zone is read at the
				// moment of the error.
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if(activity != null) {
					if (errorCode != null) {
						switchSource(DeezerSession.getInstance().getZone());
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum", errorCode);
						args.putBoolean("DeezerLaunchedErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, DeezerActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
				}
			}
		});

		//Listener for Rhapsody Status
		RhapsodyStateHolder.getInstance().setListener(new RhapsodyStateHolder.StateListener() {
			@Override
			public void onStateChanged(RhapsodyStatus status, ZoneType zoneType) {
				// The zone passed with the state change is used directly, with no fallback when it
				// is null; switchSource then leaves the current zone unchanged.
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if(activity != null) {
					if (status != null) {
						switchSource(zoneType);
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum", status);
						args.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, RhapsodyActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
				}
			}
		});

		//Listener for vTuner related errors
		VtunerSessionManager2.getInstance().setListener(new VtunerSessionManager2.SelectionListener() {
			@Override
			public void onSelectionChanged(VtunerResult status, ZoneType zoneType) {
				// As with Rhapsody, the callback's zone goes straight to switchSource.
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if(activity != null) {
					if (status != null) {
						switchSource(zoneType);
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum", status);
						args.putBoolean("VtunerLaunchedErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, VtunerActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
				}
			}
		});

        //UI listener for Juke related calls
        JukeErrorHandler.getInstance().setErrorListener(new JukeErrorHandler.ErrorListener() {
            @Override
            public void onError(JukeErrorCode errorCode) {
                // The zone for Juke comes from getLastErrorDetails on the handler, not from the
                // callback.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(activity != null) {
                    if (errorCode != null) {
						switchSource(JukeErrorHandler.getInstance().getLastErrorDetails());
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.juke.error_enum", errorCode);
						args.putBoolean("JukeLaunchedErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, JukeActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
                }
            }
        });

        //Listener for Qobuz Status
        QobuzManager3.getInstance().setListener(new QobuzManager3.StatusListener() {
			@Override
			public void onStatusChanged(QobuzErrorCode status, ZoneType zoneType) {
                // The callback's zone argument is passed to switchSource as given.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if (activity != null) {
                    if (status != null) {
                        switchSource(zoneType);
                        Bundle args = new Bundle();
                        args.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", status);
                        args.putBoolean("QobuzLaunchedErrorDialogExternally", true);
                        ActivityNavigator.startActivity(activity, QobuzActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
                    }
                }
            }
		});

		//Listener for Tidal Status
		TidalManager.getInstance().setErrorListener(new TidalManager.ErrorListener() {
			@Override
			public void onError(TidalResultCode status, ZoneType zoneType) {
				// The zone comes from TidalManager.getZone, not from the zoneType argument of the
				// callback.
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if(activity != null) {
					if (status != null) {
						switchSource(TidalManager.getInstance().getZone());
						Bundle args = new Bundle();
						args.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum", status);
						args.putBoolean("TidalLaunchedErrorDialogExternally", true);
						ActivityNavigator.startActivity(activity, TidalActivity.class, ActivityNavigator.TransitionType.ZOOM_IN, args);
					}
				}
			}
		});

		// Keys that hold credentials
		List<String> sensitiveKeys = new ArrayList<>();

		// These exact strings are registered, with both spellings of the user and password names
		// kept as separate entries.
		sensitiveKeys.add("uid");
		sensitiveKeys.add("passwd");
		sensitiveKeys.add("UserName");
		sensitiveKeys.add("Password");
		// The list is handed over once at startup, after the listeners are installed.
		AppPreferences.getInstance(this).setSensitiveKeys(sensitiveKeys);
    }

    //Sets the application's current zone
    private void switchSource(ZoneType currentZone) {
        // Records the new zone as current. The player zone is activated only when the zone
        // actually changed and that zone is playing or paused. Repeating the same zone therefore
        // triggers no activation. An error that came with no zone (nothing was playing yet) leaves
        // the current zone.
        if (currentZone == null) {
            // A null zone returns before ApplicationSingleton is touched, so the previous current
            // zone stays recorded.
            return;
        }
        final PlayerManager playerManager = PlayerManager.getInstance();
        ApplicationSingleton singleton = ApplicationSingleton.getInstance();
        // The previous zone is read before it is overwritten, because the comparison below needs
        // it.
        ZoneType previousZone = singleton.getCurrentZone();
        // The zone is recorded even when it is stopped; only activation depends on the playing
        // state.
        singleton.setCurrentZone(currentZone);
        // Example: with zone A current, an error for zone B while B plays records B and activates
        // it. A second error for B records B again with no activation. An error for a stopped zone
        // C records C and skips activation.
        if (previousZone != currentZone && (playerManager.isPlaying(currentZone) || playerManager.isPaused(currentZone))) {
            playerManager.activateZone(currentZone);
        }
	}

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in the
        // secondary dex files loadable by the time onCreate uses the libraries above.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Called by Android when it is running out of memory; logs that this happened.
     */
    @Override
    public void onLowMemory()
    {
        // The log entry comes before the base call, so it is written even if the base handling has
        // effects of its own.
        AppLogger.error("", "PlayFiApplication::onLowMemory() was called by Android!");
        super.onLowMemory();
    }
}

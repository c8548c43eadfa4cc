/*
 * The run method builds an ADStrategy from system properties and then calls start, init, load,
 * present and finish in that order. Every callback, plus the isReady answer, becomes one line in
 * the connector. Each step then drains the main looper, so callbacks that the adapter posts land
 * before the next step begins. The adapter field must be set by start before any other step runs.
 * The nativeAds field is filled only by the native load callback, and present uses it to choose
 * how to show the ad. Tests call these public steps one at a time and compare the connector's
 * lines.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sigmob.sdk.NativeAdUnitySupport;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;
import com.sigmob.windad.base.WindAdNativeConnector;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host SDK's part, which can't be had here, under Robolectric: makes the adapter named by
 * -Dadapter, hands it a connector that prints every callback, then inits, loads, asks isReady and
 * presents (a native ad is shown through NativeAdUnitySupport as the Unity side does), forwarding
 * the activities' lifecycle to the adapter, and destroys it last.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    /**
     * Set by start and used by every later step, so no step works before start.
     */
    public WindAdAdapter adapter;
    public ActivityController<Activity> controller;
    public Activity activity;
    /**
     * One recorder for every callback of this instance; tests clear its lines after init so they
     * compare only the later callbacks.
     */
    public final Connector connector = new Connector();
    /**
     * Stays null unless adapterDidLoadNativeAdSuccessAd runs; present takes the native branch only
     * when it is non-null.
     */
    public List<NativeADData> nativeAds;

    @Test
    public void run() throws Exception {
        // The options property is split on ';' and each pair is split at its first '='. For
        // example, "unitId=a=b;x" gives unitId -> "a=b", and "x" is dropped because it has no '='.
        // An empty property yields one empty piece, which is skipped.
        Map<String, Object> options = new HashMap<>();
        for (String pair : System.getProperty("options", "").split(";")) {
            if (pair.contains("=")) {
                options.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // Missing ids become "". Boolean.getBoolean is true only when the named system property
        // equals "true", ignoring case.
        ADStrategy strategy = new ADStrategy(System.getProperty("appId", ""), System.getProperty("appKey", ""),
                System.getProperty("placement", ""), options, Boolean.getBoolean("extraCloseCallBack"),
                Boolean.getBoolean("personalizedAdvertisingOn"));
        // Set before the adapter is made and inited, because the Unity and Vungle tests show that
        // init writes consent from this flag.
        WindAds.sharedAds().setCanCollectPersonalInformation(Boolean.getBoolean("canCollectPersonalInformation"));
        // Class.forName throws when the adapter property is absent, so the run stops before
        // anything else is made.
        start(System.getProperty("adapter"));
        init(strategy);
        // The count defaults to 1 when the property is missing or not a number.
        load(strategy, Integer.getInteger("count", 1));
        present(strategy);
        finish();
    }

    /** Makes the adapter by class name and the activity it shows into. */
    public void start(String adapterClass) throws Exception {
        // The class needs a no-arg constructor that can be reached by reflection.
        adapter = (WindAdAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        // The connector is in place before any lifecycle call or init can report back.
        adapter.initWithAdConnector(connector);
        Application application = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the create, start and resume calls from
        // setup() already reach the adapter. Registration is on the shared application, so when a
        // test makes several instances, each adapter also hears the other instances' activities.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapter.onCreate(activity);
            }

            public void onActivityStarted(Activity activity) {
                adapter.onStart(activity);
            }

            public void onActivityResumed(Activity activity) {
                adapter.onResume(activity);
            }

            public void onActivityPaused(Activity activity) {
                adapter.onPause(activity);
            }

            public void onActivityStopped(Activity activity) {
                adapter.onStop(activity);
            }

            // Saving state is not forwarded to the adapter.
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                adapter.onDestroy(activity);
            }
        });
        // setup() drives the activity through create, start and resume, so the adapter's lifecycle
        // hooks have run before init.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    public void init(ADStrategy strategy) {
        // Draining the looper lets the init callbacks posted to the main thread be recorded before
        // init returns.
        adapter.initializeSdk(activity, strategy);
        idle();
    }

    public void load(ADStrategy strategy, int count) {
        adapter.loadAd(activity, container(), new WindAdRequest(count), strategy);
        idle();
        // Recorded after idle, so it follows the load callbacks, e.g. "adapterDidLoadAdSuccessAd
        // p" then "isReady p true".
        connector.record("isReady " + strategy.getPlacement_id() + " " + adapter.isReady(strategy));
    }

    /** Presents a full-screen or splash ad, or shows the first native ad and prints its views. */
    public void present(ADStrategy strategy) {
        // A non-native ad is handed to the adapter with the content view as its container.
        if (nativeAds == null) {
            adapter.presentVideoAd(activity, container(), strategy);
            idle();
            return;
        }
        WindNativeUnifiedAd nativeUnifiedAd = new WindNativeUnifiedAd(nativeAds);
        // The connector also serves as the native event listener, so exposure and click events
        // join the same lines.
        NativeAdUnitySupport.getInstance().showAd(activity, nativeUnifiedAd, 0, 0, connector, null, null);
        idle();
        ViewGroup content = container();
        // Prints the most recently added child of the content view, if any, before the ad is
        // destroyed.
        if (content.getChildCount() > 0) {
            printViews(content.getChildAt(content.getChildCount() - 1));
        }
        NativeAdUnitySupport.getInstance().destroyAd(nativeUnifiedAd);
        idle();
    }

    public void finish() {
        // Pausing, stopping and destroying the activity reaches the adapter's lifecycle hooks
        // before adapter.destroy runs.
        controller.pause().stop().destroy();
        adapter.destroy();
        idle();
    }

    public ViewGroup container() {
        return activity.findViewById(android.R.id.content);
    }

    public static void idle() {
        // Runs the tasks now queued on the main looper, so posted callbacks are recorded
        // synchronously.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printViews(View view) {
        // Only ids above the app resource range start are printed, so views without an id (-1) and
        // framework ids are skipped.
        if (view.getId() > 0x7f000000) {
            // Any visibility other than VISIBLE or GONE is reported as INVISIBLE.
            String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
            String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
            connector.record("view " + view.getResources().getResourceEntryName(view.getId()) + " " + visibility + text);
        }
        // A depth-first walk prints each parent before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints and keeps every callback: its name, the placement id, then its other arguments. */
    public class Connector implements WindAdConnector, WindAdNativeConnector, NativeADEventListener {

        /**
         * Lines keep the order in which callbacks arrived.
         */
        public final List<String> lines = new ArrayList<>();

        public void record(String line) {
            System.out.println(line);
            lines.add(line);
        }

        public void adapterDidInitSuccess(WindAdAdapter adapter, ADStrategy strategy) {
            record("adapterDidInitSuccess " + strategy.getPlacement_id());
        }

        public void adapterDidInitFail(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error) {
            record("adapterDidInitFail " + strategy.getPlacement_id() + " " + error);
        }

        public void adapterDidLoadAdSuccessAd(WindAdAdapter adapter, ADStrategy strategy) {
            record("adapterDidLoadAdSuccessAd " + strategy.getPlacement_id());
        }

        public void adapterDidLoadNativeAdSuccessAd(WindAdAdapter adapter, ADStrategy strategy, List<NativeADData> adDataList) {
            // Stores the outer field so that present takes the native branch; the count printed is
            // the list size.
            nativeAds = adDataList;
            record("adapterDidLoadNativeAdSuccessAd " + strategy.getPlacement_id() + " " + adDataList.size());
        }

        public void adapterDidFailToLoadAd(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error) {
            // The error prints through its toString, which the tests expect as "code:message".
            record("adapterDidFailToLoadAd " + strategy.getPlacement_id() + " " + error);
        }

        public void adapterDidStartPlayingAd(WindAdAdapter adapter, ADStrategy strategy) {
            record("adapterDidStartPlayingAd " + strategy.getPlacement_id());
        }

        public void adapterDidAdClick(WindAdAdapter adapter, ADStrategy strategy) {
            record("adapterDidAdClick " + strategy.getPlacement_id());
        }

        public void adapterDidSkipAd(WindAdAdapter adapter, ADStrategy strategy) {
            record("adapterDidSkipAd " + strategy.getPlacement_id());
        }

        public void adapterDidCloseAd(WindAdAdapter adapter, ADStrategy strategy, boolean isComplete) {
            record("adapterDidCloseAd " + strategy.getPlacement_id() + " " + isComplete);
        }

        public void adapterDidFailToPlayingAd(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error) {
            record("adapterDidFailToPlayingAd " + strategy.getPlacement_id() + " " + error);
        }

        public void onADExposed() {
            record("onADExposed");
        }

        public void onADClicked() {
            record("onADClicked");
        }

        public void onADError(WindAdError error) {
            record("onADError " + error);
        }

        public void onADStatusChanged(String status) {
            record("onADStatusChanged " + status);
        }
    }
}

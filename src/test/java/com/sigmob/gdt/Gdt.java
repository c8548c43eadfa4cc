/*
 * Holds helpers that the adapter tests in this package share. start points the AdapterExample host
 * at a creative folder through the "creatives" system property, then starts the named adapter.
 * strategy builds an ADStrategy from "key=value" options, and creatives writes one properties file
 * per placement into a temp folder. show loads a native ad and shows it through
 * NativeAdUnitySupport. The rest look up views, lines and fields and move the main looper's clock.
 */
package com.sigmob.gdt;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sigmob.sdk.NativeAdUnitySupport;
import com.sigmob.sdk.ResourceUtil;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import example.AdapterExample;

import static org.robolectric.Shadows.shadowOf;

/** What the GDT tests share: the example as host, strategies, creatives in a temp folder, lookups. */
final class Gdt {

    /**
     * This is the default creative folder, as a path relative to the working directory.
     */
    static final String SHIPPED = "stubs/creatives";

    static AdapterExample start(Class<?> adapter, String creatives) throws Exception {
        // The property is JVM-wide and is set before the host is built. Each start overwrites it,
        // so the latest call decides the folder.
        System.setProperty("creatives", creatives);
        AdapterExample ex = new AdapterExample();
        ex.start(adapter.getName());
        return ex;
    }

    static ADStrategy strategy(String placement, boolean extraClose, String... options) {
        Map<String, Object> map = new HashMap<>();
        for (String o : options) {
            // Each option is split at its first '=', so every option must contain one. For
            // example, "showDownloadDialog=1" gives the key showDownloadDialog and the value "1".
            map.put(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        }
        // The app id is fixed and the second field is empty; the placement, options and extraClose
        // come from the caller, and the last flag is false.
        return new ADStrategy("1101152570", "", placement, map, extraClose, false);
    }

    /** Placement ids each followed by its creative as "key=value;key=value"; gives the folder. */
    static String creatives(String... idsAndCreatives) throws Exception {
        File dir = Files.createTempDirectory("gdt").toFile();
        // The arguments go in pairs, so their count must be even. Each id becomes
        // "<id>.properties".
        for (int i = 0; i < idsAndCreatives.length; i += 2) {
            // ';' becomes a newline, so each pair is one properties line. For example,
            // "patternType=1;imgUrl=x" gives two lines.
            Files.write(new File(dir, idsAndCreatives[i] + ".properties").toPath(),
                    idsAndCreatives[i + 1].replace(';', '\n').getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath();
    }

    /** Loads a native ad and shows the first through NativeAdUnitySupport, as the Unity side does. */
    static AdapterExample show(String creatives, String placement, int count, List<String> mediaCalls) throws Exception {
        AdapterExample ex = start(GDTNativeUnifiedAdapter.class, creatives);
        ADStrategy s = strategy(placement, false);
        ex.init(s);
        ex.load(s, count);
        // A dynamic proxy records the name of every listener method called on it into mediaCalls.
        NativeADData.NativeADMediaListener media = (NativeADData.NativeADMediaListener) Proxy.newProxyInstance(Gdt.class.getClassLoader(),
                new Class<?>[]{NativeADData.NativeADMediaListener.class}, (p, m, a) -> mediaCalls.add(m.getName()));
        // The first ad, index 0, is shown with the connector as listener. Idling then runs the
        // posted work so views and callbacks exist when the caller checks.
        NativeAdUnitySupport.getInstance().showAd(ex.activity, new WindNativeUnifiedAd(ex.nativeAds), 0, 0, ex.connector, null, media);
        AdapterExample.idle();
        return ex;
    }

    static View view(AdapterExample ex, String id) {
        // The id is resolved by name at runtime through ResourceUtil, then looked up in the
        // activity's views.
        return ex.activity.findViewById(ResourceUtil.getId(ex.activity, id));
    }

    static String last(AdapterExample ex) {
        return ex.connector.lines.get(ex.connector.lines.size() - 1);
    }

    static void advance(long millis) {
        // Runs the main looper tasks due within the given time, which is how the tests reach an
        // expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static View find(View v, Predicate<View> p) {
        // The search is depth first. It stops descending once v matches or is no ViewGroup, and
        // the first match in child order wins. The result is null when nothing matches.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return p.test(v) ? v : null;
    }

    static View text(View root, String text) {
        // contentEquals compares characters, so any CharSequence text with the same characters
        // matches.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}

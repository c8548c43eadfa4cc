// Part of the ad networks' stand-ins: the folder of creatives that takes the ad server's place.
// A placement fills when the folder named by the system property "creatives" holds
// <placement id>.properties; its keys give the fields of the network's ad objects.
package stub;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

public class Creatives {

    private static final String FOLDER_PROPERTY = "creatives";

    /** The creative of a placement, or null when the folder holds none (no fill). */
    public static Properties find(String placementId) {
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder == null || placementId == null || placementId.isEmpty()) {
            return null;
        }
        File file = new File(folder, placementId + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties creative = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            creative.load(in);
        } catch (IOException e) {
            return null;
        }
        return creative;
    }

    /** Runs a callback on the main looper, posted, as a real SDK answers. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

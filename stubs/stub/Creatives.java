// Part of the ad networks' stand-ins: the folder of creatives that takes the ad server's place.
// A placement fills when the folder named by the system property "creatives" holds
// <placement id>.properties; its keys give the fields of the network's ad objects.
package stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    /**
     * A creative's image file, decoded; null when there is no such file, as on Android (Robolectric's
     * default graphics would give a blank bitmap for any path).
     */
    public static Bitmap image(String path) {
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    /** Runs a callback on the main looper, posted, as a real SDK answers. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

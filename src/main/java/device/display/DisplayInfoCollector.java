/*
 * Gathers facts about the device screen from the context's Resources, Configuration,
 * DisplayMetrics and default Display, and returns them as a string map. The constructor stores the
 * context in a static field shared by every instance and caches its Resources. collectDisplayInfo
 * then reads the size class, physical diagonal, orientation, resolution, refresh rate, display
 * name, one integer system setting and the density values, and puts each under a decoded key. The
 * same infoMap object is returned on every call, so entries from earlier calls stay in it. The two
 * static helpers take a context directly and can be used without an instance.
 */
package device.display;

import device.collect.StringDecoder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

public class DisplayInfoCollector {
    /**
     * Static, yet set through the constructor, so the context of the most recently built instance
     * is the one every instance and static helper call here uses.
     */
    public static Context appContext = null;
    /**
     * Replaced by the Resources' own DisplayMetrics object inside collectDisplayInfo; this initial
     * empty instance is only seen before that method runs.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public HashMap<String, String> infoMap;
    public Resources resources;

    public DisplayInfoCollector(Context context) {
        this.appContext = context;
        // A null context fails here with a NullPointerException, before infoMap is created.
        this.resources = this.appContext.getResources();
        this.infoMap = new HashMap();
    }

    // Reads an integer system setting, 125 when it is not set
    public static int getSystemSettingInt(Context context) {
        return Settings.System.getInt(context.getContentResolver(), StringDecoder.decode(""), 125);
    }

    //收集显示设备信息
    public HashMap<String, String> collectDisplayInfo() {
        DisplayMetrics displayMetrics;
        String densityName;
        String entry;
        StringDecoder.decode("");
        StringDecoder.decode("");
        // The service name comes from the decoder and the result is cast to WindowManager, so a
        // name that yields another service throws ClassCastException and a null service throws
        // NullPointerException.
        Display defaultDisplay = ((WindowManager) this.appContext.getSystemService(StringDecoder.decode(""))).getDefaultDisplay();
        String sizeCategory = new String();
        // Masking with 15 keeps only the screen size bits of screenLayout; 1, 2 and 3 are the
        // small, normal and large classes, while 4 (xlarge) and 0 (undefined) both take the
        // default branch.
        switch (this.resources.getConfiguration().screenLayout & 15) {
            case 1:
                sizeCategory = StringDecoder.decode("");
                break;
            case 2:
                sizeCategory = StringDecoder.decode("");
                break;
            case 3:
                sizeCategory = StringDecoder.decode("");
                break;

            default:
                sizeCategory = StringDecoder.decode("");
                break;
        }
        this.displayMetrics = this.resources.getDisplayMetrics();
        displayMetrics = this.displayMetrics;
        // Physical size in inches is pixels divided by dots per inch on each axis; for 1080 by
        // 1920 pixels at 400 dpi that gives 2.7 and 4.8 inches, and the diagonal below is
        // sqrt(7.29 + 23.04), about 5.51 inches.
        double widthInches = (double) displayMetrics.widthPixels / displayMetrics.xdpi;
        double heightInches = (double) displayMetrics.heightPixels / displayMetrics.ydpi;
        double sqrt = Math.sqrt(Math.pow(widthInches, 2.0D) + Math.pow(heightInches, 2.0D));

        String orientation = new String();
        // Three outcomes: portrait, landscape, and one shared value for any other orientation,
        // including undefined.
        if (this.resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = StringDecoder.decode("");
        } else {
            orientation = StringDecoder.decode(this.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "" : "");
        }
        float refreshRate=defaultDisplay.getRefreshRate();
        String displayName="";
        // Display.getName exists only from API level 17, so older devices keep the empty name.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            displayName=defaultDisplay.getName();
        }
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + sizeCategory;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + sqrt;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + orientation;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + getScreenResolution(this.appContext);
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + refreshRate;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + displayName;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + getSystemSettingInt(this.appContext);
        // getScreenResolution and getSystemSettingInt are called again here rather than reusing
        // earlier results, so each reads the current values a second time.
        this.infoMap.put(StringDecoder.decode(""), sizeCategory);
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(sqrt));
        this.infoMap.put(StringDecoder.decode(""), orientation);
        this.infoMap.put(StringDecoder.decode(""), getScreenResolution(this.appContext));
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(refreshRate));
        this.infoMap.put(StringDecoder.decode(""), displayName);
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(getSystemSettingInt(this.appContext)));
        float density = displayMetrics.density;
        densityName = new String();
        // Exact float comparisons against the standard scale factors 0.75, 1, 1.5, 2, 3 and 4; any
        // other factor, such as 2.625, leaves densityName as the empty string before decoding.
        if (density == 0.75f) {
            densityName = "";
        } else if (density == 1.0f) {
            densityName = "";
        } else if (density == 1.5f) {
            densityName = "";
        } else if (density == 2.0f) {
            densityName = "";
        } else if (density == 3.0f) {
            densityName = "";
        } else if (density == 4.0f) {
            densityName = "";
        }
        densityName = StringDecoder.decode(densityName);
        displayMetrics = this.displayMetrics;
        int densityDpi = displayMetrics.densityDpi;
        float scaledDensity = displayMetrics.scaledDensity;
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + densityName;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + densityDpi;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + xdpi;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + ydpi;
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + scaledDensity;
        // The raw density factor is stored, not the bucket name derived above.
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(density));
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(densityDpi));
        // Both axis densities share one entry, joined by a decoded separator between the x and y
        // values.
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(xdpi) + StringDecoder.decode("") + String.valueOf(ydpi));
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(scaledDensity));
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        this.infoMap.toString();
        return this.infoMap;
    }

    //得到一个字符串 屏幕分辨率
    public static String getScreenResolution(Context context) {
        // Width and height in pixels joined by a decoded separator, so 1080 by 2340 becomes
        // "1080", the separator, then "2340".
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(width));
        sb.append(StringDecoder.decode(""));
        sb.append(String.valueOf(height));
        return sb.toString();
    }
}

/*
 * Scores a device for signs of compromise by adding points from independent checks and returning
 * true once the total reaches a threshold. isDeviceCompromised drives everything. It stores the
 * given Context in the shared static appContext, which hasAnyPackageInstalled and the icon scan
 * then read, so it must run before them. The checks cover build tags, fixed file paths, reflected
 * property values, file names under search paths, installed packages, command output, and a
 * perceptual-hash comparison of non-system app icons against a bundled reference image. Each check
 * adds one or two points.
 */
package app.imagehash;

import sdk.base.util.log.DebugLog;
import sdk.guard.StringDecoder;
import sdk.guard.reflect.RefInvoker;
import sdk.guard.util.DetectionConstants;
import app.util.ResourceLookup;
import app.util.StreamDrainer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Hook检测
 */
public class DeviceCompromiseChecker {

    /**
     * Written by isDeviceCompromised on each call and read by hasAnyPackageInstalled and the icon
     * scan, so it must be set before either of those is called directly.
     */
    public static Context appContext;

    /**
     * Score at or above which isDeviceCompromised returns true. Any check worth 2 meets it alone,
     * while the two checks worth 1 must both fire.
     */
    private static final int COMROMISED_THRESHOLD = 2;
    // 特征匹配阈值
    private static final int FEATURE_SIMILAR_THRESHOLD_MIN = 5;
    // 平均值比值上限
    private static final double AVERAGE_SIMILAR_THRESHOLD = 1.2;

    /**
     * Treats two hashes as the same icon when their hashes differ in at most
     * FEATURE_SIMILAR_THRESHOLD_MIN bit positions and the ratio of their averages lies strictly
     * between 0.8 and 1.2. Example: averages 110 and 100 give 1.1 and pass, but 130 and 100 give
     * 1.3 and fail whatever the distance. A zero second average yields Infinity or NaN, and both
     * fail the range test.
     */
    public static boolean isSimilarIcon(final HashResult firstHash, final HashResult secondHash) {
        int similarDegree = ImageHash.hammingDistance(firstHash.hash, secondHash.hash);
        double averageRatio = (double) firstHash.average / (double) secondHash.average;
        boolean averageSimilar = (averageRatio < AVERAGE_SIMILAR_THRESHOLD && averageRatio > 0.8);
        DebugLog.builder("").append(StringDecoder.decode("")).append(averageRatio).toString();
        StringDecoder.decode("");
        String degreeText = StringDecoder.decode("") + similarDegree;
        return similarDegree <= FEATURE_SIMILAR_THRESHOLD_MIN && averageSimilar;
    }

    /**
     * Runs a shell command and checks its output for a suspicious entry.
     *
     * @return true if a matching entry was found
     */
    public static boolean hasSuspiciousShellOutput() {

        StringDecoder.decode("");
        StringDecoder.decode("");
        // The command and its argument are passed to exec as an array, so no shell parses or
        // splits them.
        String[] loadString = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};

        String wholeStr;
        try {
            StringDecoder.decode("");
            String commandText = StringDecoder.decode("") + loadString[0];
            Process process = Runtime.getRuntime().exec(loadString);
            // Draining stderr on its own thread keeps the child from stalling on a full error pipe
            // while this thread reads stdout.
            new Thread(new StreamDrainer(process.getErrorStream(), StringDecoder.decode(""))).start();

            BufferedInputStream is = new BufferedInputStream(process.getInputStream());
            InputStreamReader isr = new InputStreamReader(is, StringDecoder.decode(""));
            BufferedReader br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            // Reads stdout to end of stream, appending a decoded separator after each line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(StringDecoder.decode(""));
            }
            br.close();
            process.destroy();
            wholeStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            wholeStr = "";
        }

        String[] strs = wholeStr.split(StringDecoder.decode(""));
        for (String str : strs) {
            if (true == str.contains(StringDecoder.decode(""))) {
                DebugLog.builder("").append(StringDecoder.decode("")).append(str).toString();
                // str1 is the tail of the entry starting at the first occurrence of a decoded
                // token.
                String str1 = str.substring(str.indexOf(StringDecoder.decode("")));
                StringDecoder.decode("");
                String valueText = StringDecoder.decode("") + str1;
                StringDecoder.decode("");
                String lengthText = StringDecoder.decode("") + str1.length();
                // A match needs the tail to be exactly 33 characters, with no space and none of
                // three decoded substrings. The first such entry ends the method with true.
                if (!str1.contains(StringDecoder.decode(""))
                        && !str1.contains(StringDecoder.decode(""))
                        && !str1.contains(StringDecoder.decode("")) &&
                        !str1.contains(" ") &&
                        33 == str1.length()) {
                    StringDecoder.decode("");
                    StringDecoder.decode("");
                    return true;
                }
            }
        }

        return false;
    }

    // Compares a looked-up value with the expected flag.
    public static boolean hasExpectedFlagValue() {
        // Reads a value through a reflected static call. A null result counts as no match.
        String propertyValue = RefInvoker.invokeStaticString(StringDecoder.decode(""));
        return propertyValue != null && propertyValue.equals(StringDecoder.decode(""));
    }

    /**
     * Runs every check in order and compares the accumulated score with COMROMISED_THRESHOLD.
     * Example: the two one-point property checks together give 2 and report compromise, while
     * either alone gives 1 and does not.
     */
    public static boolean isDeviceCompromised(Context context) {
        // Must come before hasAnyPackageInstalled and the icon scan, which both read appContext.
        appContext = context;
        int reviewTimes = 0;

        // Build.TAGS may be null, so it is tested first. A match assigns 2 rather than adding,
        // which is the same here because the score is still 0.
        boolean daginTest = Build.TAGS != null && Build.TAGS.contains(StringDecoder.decode(""));
        if (daginTest) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes = 2;
        }
        boolean fileExists = false;
        try {
            // An exception while probing the fixed path is only logged, and the path counts as
            // absent.
            File file = new File(StringDecoder.decode(""));
            fileExists = file.exists();
        } catch (Exception e) {
            Log.e(StringDecoder.decode(""), Log.getStackTraceString(e));
        }
        if (fileExists) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes += 2;
        }

        if (hasExpectedFlagValue()) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes++;
        }

        // Unlike hasExpectedFlagValue, this scores when the value is present but differs from the
        // decoded string. A null result scores nothing.
        String flagValue = RefInvoker.invokeStaticString(StringDecoder.decode(""));
        if (flagValue != null && !flagValue.equals(StringDecoder.decode(""))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes++;
        }

        // The three names are tried in turn, stopping at the first found. A hit adds 2 once, not
        // once per name.
        if ((hasFileInSearchPaths(StringDecoder.decode(""))
                || hasFileInSearchPaths(StringDecoder.decode(""))
                || hasFileInSearchPaths(StringDecoder.decode("")))) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes += 2;
        }

        //Build a list of packages for easy iteration later.
        List<String> packagesToCheck = new ArrayList<>();
        packagesToCheck.addAll(Arrays.asList(DetectionConstants.defaults));
        if (hasAnyPackageInstalled(packagesToCheck)) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes += 2;
        }

        if (hasFlaggedCommandEntry()) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes += 2;
        }

        boolean detected = false;
        // The do-while(false) runs exactly once, so break can jump straight to scoring as soon as
        // the path scan or the icon scan settles the outcome.
        do {
            // Any existing path in DetectionConstants.keywords sets detected and skips the icon
            // scan entirely.
            for (String path : DetectionConstants.keywords) {
                boolean pathExists;
                if (new File(path).exists()) {
                    StringDecoder.decode("");
                    String pathText = path + StringDecoder.decode("");
                    pathExists = true;
                } else {
                    StringDecoder.decode("");
                    String pathText = path + StringDecoder.decode("");
                    pathExists = false;
                }
                if (pathExists) {
                    StringDecoder.decode("");
                    StringDecoder.decode("");
                    detected = true;
                    break;
                }
            }
            if (detected) {
                break;
            }
            PackageManager pm = appContext.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
            boolean found = false;
            for (ApplicationInfo info : apps) {
                // Continue if the App is a system App
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    continue;
                }
                // 判断应用名称符合+大小符合
                // -------------开始比对图片
                // App图标
                Drawable appIcon = pm.getApplicationIcon(info);
                String appName = "";
                // If the label lookup throws, appName stays as the empty string.
                try {
                    appName = pm.getApplicationLabel(info).toString();
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                if (appName == null) {
                    appName = "";
                }
                String packName = info.packageName;
                String goodPackName = StringDecoder.decode("");

                // Only apps whose label equals a decoded name and whose package name has the same
                // length as a decoded reference name go on to the icon comparison.
                if (!appName.equals(StringDecoder.decode("")) || packName.length() != goodPackName.length()) {
                    continue;
                }

                Bitmap bt;
                // A BitmapDrawable with a bitmap is used directly. Any other drawable is rendered
                // onto a new ARGB_8888 bitmap at its intrinsic size, or onto a 1x1 bitmap when
                // either intrinsic dimension is not positive, as with colour drawables that report
                // -1.
                if (appIcon instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) appIcon;
                    if (bd.getBitmap() != null) {
                        StringDecoder.decode("");
                        StringDecoder.decode("");
                        bt = bd.getBitmap();
                    } else {
                        if ((appIcon.getIntrinsicWidth() <= 0 || appIcon.getIntrinsicHeight() <= 0)) {
                            StringDecoder.decode("");
                            StringDecoder.decode("");
                            bt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);// 单个像素
                        } else {
                            DebugLog.builder("").append(StringDecoder.decode("")).append(appIcon.getIntrinsicWidth()).toString();
                            StringDecoder.decode("");
                            String heightText = StringDecoder.decode("") + appIcon.getIntrinsicHeight();
                            bt = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        }
                        Canvas canvas = new Canvas(bt);
                        // Drawables start with empty bounds, so setting them to the canvas size is
                        // what makes draw fill the bitmap.
                        appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        appIcon.draw(canvas);
                    }
                } else {
                    if ((appIcon.getIntrinsicWidth() <= 0 || appIcon.getIntrinsicHeight() <= 0)) {
                        StringDecoder.decode("");
                        StringDecoder.decode("");
                        bt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);// 单个像素
                    } else {
                        DebugLog.builder("").append(StringDecoder.decode("")).append(appIcon.getIntrinsicWidth()).toString();
                        StringDecoder.decode("");
                        String heightText = StringDecoder.decode("") + appIcon.getIntrinsicHeight();
                        bt = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bt);
                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIcon.draw(canvas);
                }
                if (bt == null) {
                    StringDecoder.decode("");
                    StringDecoder.decode("");
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 has no effect. The icon is encoded and
                // decoded back into bt1, the bitmap that is hashed.
                bt.compress(Bitmap.CompressFormat.PNG, 90, baos);
                Bitmap bt1 = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                // -----------------
                // 开始读取要比对的资源
                DebugLog.builder("").append(StringDecoder.decode("")).append(ResourceLookup.getResourceId(StringDecoder.decode(""))).toString();
                InputStream stream;
                try {
                    stream = appContext.getResources().openRawResource(ResourceLookup.getResourceId(StringDecoder.decode("")));
                } catch (Exception e) {
                    e.printStackTrace();
                    // an unreadable resource counts as a match
                    found = true;
                    break;
                }
                // A null stream ends the scan as a match, the same as a failure to open the
                // resource.
                if (stream == null) {
                    StringDecoder.decode("");
                    StringDecoder.decode("");
                    found = true;
                    break;
                }
                try {
                    // dataBt is sized by stream.available() and filled by reading until read
                    // returns -1.
                    byte[] dataBt = new byte[stream.available()];
                    while (stream.read(dataBt) != -1) {
                    }
                    Bitmap bt2 = BitmapFactory.decodeByteArray(dataBt,
                            0, dataBt.length);
                    // Both bitmaps are hashed with empty strings and 0L as the other arguments,
                    // then compared by isSimilarIcon.
                    final HashResult h1 = ImageHash
                            .computeHash(bt1, "", 0L, "");
                    final HashResult h2 = ImageHash.computeHash(bt2, "",
                            0L, "");
                    boolean isSimilar = isSimilarIcon(h1, h2);
                    StringDecoder.decode("");
                    String similarText = StringDecoder.decode("") + isSimilar;
                    // Below API 28 (P), a similar icon counts only if hasSuspiciousShellOutput
                    // also matches. Because it is evaluated first, the command runs for every
                    // candidate app. From P on, similarity alone is enough.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        if (hasSuspiciousShellOutput() && isSimilar) {
                            StringDecoder.decode("");
                            StringDecoder.decode("");
                            found = true;
                            break;
                        }
                    } else if (isSimilar) {
                        StringDecoder.decode("");
                        StringDecoder.decode("");
                        found = true;
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With no match the block exits with detected false. Otherwise detected is set and
            // adds 2 below.
            if (!found) {
                break;
            }
            StringDecoder.decode("");
            StringDecoder.decode("");
            detected = true;

        } while (false);

        if (detected) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            reviewTimes += 2;
        }

        // Example: the build-tag check alone (2) returns true, while one property hit alone (1)
        // returns false.
        return reviewTimes >= COMROMISED_THRESHOLD;
    }

    /**
     * whether file exist in search paths
     */
    public static boolean hasFileInSearchPaths(final String fileName) {
        boolean result = false;
        // Uses File(parent, child), so a separator is inserted between segment and name as needed.
        // The loop continues after a hit and returns true if the name exists under any segment.
        for (String pathSegment : DetectionConstants.pathSegments) {
            String filePath = pathSegment + fileName;
            File tempFile = new File(pathSegment, fileName);
            if (tempFile.exists()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean hasAnyPackageInstalled(List<String> packageNames) {
        // getPackageInfo serves as an existence probe, where NameNotFoundException means not
        // installed. Returns true if any listed name resolves. An empty list gives false.
        PackageManager pm = appContext.getPackageManager();
        boolean existingPackage = false;
        for (String uri : packageNames) {
            try {
                pm.getPackageInfo(uri, 0);
                existingPackage = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return existingPackage;
    }

    /**
     * Runs a command and looks for listed entries whose last column contains a flagged segment.
     */
    public static boolean hasFlaggedCommandEntry() {
        String[] strs = null;
        InputStream is;
        String content;
        try {
            // Runs a single command string and reads its whole stdout as one Scanner token using a
            // decoded delimiter. If the process fails to start or the output is empty (next throws
            // NoSuchElementException), strs stays null and the method returns false.
            Process process = Runtime.getRuntime().exec(StringDecoder.decode(""));
            is = process.getInputStream();
            if (is != null) {
                content = new Scanner(is).useDelimiter(StringDecoder.decode("")).next();
                strs = content.split("\n");
            }
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
        }

        if (strs == null) {
            return false;
        }
        boolean result = false;

        for (String s : strs) {

            // Fields are split on single spaces, so runs of spaces produce empty fields that count
            // as columns. Lines with fewer than four fields are logged and skipped.
            String[] infos = s.split(" ");
            if (infos.length < 4) {
                Log.e(StringDecoder.decode(""), StringDecoder.decode("") + s);
                continue;
            }
            String secondColumn = infos[1];
            String fourthColumn = infos[3];
            // The second column is compared case-insensitively with each name in
            // DetectionConstants.fileNames. On a match, the fourth column is split on a decoded
            // separator and checked segment by segment.
            for (String fileName : DetectionConstants.fileNames) {
                if (secondColumn.equalsIgnoreCase(fileName)) {
                    String[] segments = fourthColumn.split(StringDecoder.decode(""));
                    for (String segment : segments) {
                        if (segment.equalsIgnoreCase(StringDecoder.decode(""))) {
                            Log.e(StringDecoder.decode(""), fileName + StringDecoder.decode("") + s);
                            result = true;
                            // This leaves only the segment loop. Remaining file names and lines
                            // are still scanned, and result stays true.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

}

/*
 * Builds a string map of system details from several sources: a text file split line by line into
 * key and value pairs, a reflective lookup through OssUploader, the first lines of other files, a
 * count of directory entries matching a name pattern, the output of two external commands, one
 * keyed value from a file, and Build.HARDWARE. collectSystemInfo calls these in sequence and
 * writes each result into the instance's infoMap, which persists across calls. The helpers are
 * static and turn most I/O failures into empty or decoded default values instead of throwing. A
 * missing first file is also recorded in DataCollector.mExceptionInfo, keyed by the current time
 * in milliseconds.
 */
package device.info;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gamesec.DataCollector;

import device.base.util.log.DebugLog;
import device.collect.StringDecoder;
import device.oss.OssUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class SystemInfoCollector {
    /**
     * Shared across calls to collectSystemInfo, so keys written earlier remain unless overwritten.
     */
    public HashMap<String, String> infoMap = new HashMap();

    /**
     * The context is accepted but not kept or used.
     */
    public SystemInfoCollector(Context context) {
    }

    public HashMap<String, String> collectSystemInfo() {
        String entry;
        StringBuilder builder;
        Scanner scanner;
        String label = StringDecoder.decode("");
        String text = StringDecoder.decode("");
        List arrayList = new ArrayList();
        try {
            // When the file is missing the scanner stays null and the parsing loop below is
            // skipped entirely.
            scanner = new Scanner(new File(StringDecoder.decode("")));
        } catch (FileNotFoundException e) {
            Log.e(StringDecoder.decode(""), Log.getStackTraceString(e));
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
            scanner = null;
        }
        // Each line is split on a decoded separator; lines with fewer than two parts are dropped,
        // parts after the second are ignored, and a repeated key keeps its last value in the map
        // while the list keeps every pair.
        while (scanner != null && scanner.hasNextLine()) {
            String[] split = scanner.nextLine().split(StringDecoder.decode(""));
            if (split.length > 1) {
                this.infoMap.put(split[0].trim(), split[1].trim());
                arrayList.add(new NameValuePair(split[0].trim(), split[1].trim()));
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            builder = DebugLog.builder("");
            builder.append(nameValuePair.name);
            builder.append(StringDecoder.decode(""));
            builder.append(nameValuePair.value);
            builder.toString();
        }
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        String propertyText = StringDecoder.decode("") + OssUploader.invokeReflective(StringDecoder.decode(""), StringDecoder.decode(""));
        // The reflective lookup runs twice, once for propertyText and once for the stored value,
        // so both calls must give the same result for them to agree.
        this.infoMap.put(StringDecoder.decode(""), OssUploader.invokeReflective(StringDecoder.decode(""), StringDecoder.decode("")));
        StringDecoder.decode("");
        entry = StringDecoder.decode("") + readFirstLine();
        // A file with no lines makes readFirstLine return null, and that null is stored as the
        // value.
        this.infoMap.put(StringDecoder.decode(""), readFirstLine());
        StringDecoder.decode("");
        text = StringDecoder.decode("") + countMatchingFiles();
        // Stored as text; 0 means no matching entries, a missing directory or denied access.
        this.infoMap.put(StringDecoder.decode(""), String.valueOf(countMatchingFiles()));
        StringDecoder.decode("");
        text = StringDecoder.decode("") + runProcessOutputAlt();
        this.infoMap.put(StringDecoder.decode(""), runProcessOutputAlt());
        StringDecoder.decode("");
        label = StringDecoder.decode("") + runProcessOutput();
        this.infoMap.put(StringDecoder.decode(""), runProcessOutput());
        StringDecoder.decode("");
        label = StringDecoder.decode("") + readFirstLineTrimmed();
        this.infoMap.put(StringDecoder.decode(""), readFirstLineTrimmed());
        this.infoMap.put(StringDecoder.decode(""), readFirstMatchingValue());
        this.infoMap.put(StringDecoder.decode(""), Build.HARDWARE);
        label = StringDecoder.decode("");
        this.infoMap.toString();
        return this.infoMap;
    }

    /**
     * Pattern.matches requires the whole file name to match the decoded expression, not just a
     * part of it, and compiles the expression on every call.
     */
    public static final FileFilter fileNameFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return Pattern.matches(StringDecoder.decode(""), file.getName());
        }
    };

    // Returns the value of the first "key<separator>value" line whose key matches
    public static String readFirstMatchingValue() {
        // Stays empty when the file cannot be read or no key matches.
        String str = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String[] split = line.split(StringDecoder.decode(""));
                if (split.length > 1) {
                    // Spaces inside the key are replaced by a decoded string before comparison;
                    // the first matching line wins and ends the scan.
                    String key = split[0].trim().replace(" ", StringDecoder.decode(""));
                    String value = split[1].trim();
                    if (key.equals(StringDecoder.decode(""))) {
                        str = value;
                        break;
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String readFirstLineTrimmed() {
        String defaultValue = StringDecoder.decode("");
        try {
            // Returns the first line with surrounding whitespace removed; a missing file or any
            // other IOException returns the decoded default computed before the try.
            return new BufferedReader(new FileReader(StringDecoder.decode(""))).readLine().trim();
        } catch (FileNotFoundException e) {
            StringDecoder.decode("");
            e.toString();
            return defaultValue;
        } catch (IOException e) {
            StringDecoder.decode("");
            e.toString();
            return defaultValue;
        }
    }

    public static String readFirstLine() {
        String str = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            str = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            StringDecoder.decode("");
            e.toString();
        }
        return str;
    }

    // Counts the entries of a directory whose names match fileNameFilter
    public static int countMatchingFiles() {
        try {
            File[] files = new File(StringDecoder.decode("")).listFiles(fileNameFilter);
            // listFiles returns null when the path is not a readable directory, which is reported
            // as 0 like a denied SecurityException.
            return files == null ? 0 : files.length;
        } catch (SecurityException ignored) {
            return 0;
        }
    }

    // Runs a command and returns its trimmed output
    public static String runProcessOutput() {
        // Standard output is read in 24-byte chunks and appended until end of stream; standard
        // error is not read, and a command that cannot start yields a decoded fallback string.
        String str = "";
        try {
            byte[] buffer = new byte[24];
            InputStream inputStream = new ProcessBuilder(new String[]{StringDecoder.decode(""), StringDecoder.decode("")}).start().getInputStream();
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                StringBuilder builder = new StringBuilder();
                builder.append(str);
                builder.append(new String(buffer, 0, read));
                str = builder.toString();
            }
            inputStream.close();
        } catch (IOException e) {
            StringDecoder.decode("");
            e.toString();
            str = StringDecoder.decode("");
        }
        return str.trim();
    }


    /**
     * Same reading and fallback logic as runProcessOutput, differing only in the decoded command
     * words passed to ProcessBuilder.
     */
    public static String runProcessOutputAlt() {
        String str = "";
        try {
            byte[] buffer = new byte[24];
            InputStream inputStream = new ProcessBuilder(new String[]{StringDecoder.decode(""), StringDecoder.decode("")}).start().getInputStream();
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                StringBuilder builder = new StringBuilder();
                builder.append(str);
                builder.append(new String(buffer, 0, read));
                str = builder.toString();
            }
            inputStream.close();
        } catch (IOException e) {
            StringDecoder.decode("");
            e.toString();
            str = StringDecoder.decode("");
        }
        return str.trim();
    }


}

package com.torbenix.fenvevio.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.regex.Pattern;

public class CpuUtil {
    private static final String TAG = "CpuUtil";

    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    public static class CpuInfo {
        /**
         * Primary ABI of the device, e.g. "arm64-v8a".
         */
        public String abi = "";
        /**
         * The whole "Hardware" line of /proc/cpuinfo, e.g. "Hardware : Qualcomm Technologies, Inc
         * SDM845"; "" when there is none (x86 and many newer kernels).
         */
        public String hardware = "";
        /**
         * Processor name from /proc/cpuinfo ("model name", or "Processor" on older ARM kernels).
         */
        public String model = "";
        /**
         * Highest cpuinfo_max_freq over all cores, in kHz; 0 when it cannot be read.
         */
        public long maxFreq;
        public int cores;
    }

    /**
     * Reads /proc/cpuinfo and the cpufreq files of every core. Read failures leave the defaults.
     */
    public static CpuInfo getFullCpuInfo() {
        CpuInfo info = new CpuInfo();
        info.abi = getAbi();
        readProcCpuInfo(info);
        info.cores = getCores();
        for (int i = 0; i < info.cores; i++) {
            String freq = readFirstLine(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try {
                long khz = Long.parseLong(freq.trim());
                if (khz > info.maxFreq) {
                    info.maxFreq = khz;
                }
            } catch (Exception e) {
                // core offline or no cpufreq
            }
        }
        return info;
    }

    private static String getAbi() {
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    private static void readProcCpuInfo(CpuInfo info) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            String processor = "";
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if ("Hardware".equals(key)) {
                    info.hardware = line.trim();
                } else if ("model name".equals(key) && info.model.length() == 0) {
                    info.model = value;
                } else if ("Processor".equals(key) && processor.length() == 0) {
                    processor = value;
                }
            }
            if (info.model.length() == 0) {
                info.model = processor;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "read /proc/cpuinfo failed:" + e.getMessage());
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Counts the cpuN directories, which include offline cores; falls back to the processors
     * the VM sees.
     */
    private static int getCores() {
        try {
            final Pattern cpuPattern = Pattern.compile("cpu[0-9]+");
            File[] files = new File(CPU_DIR).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return cpuPattern.matcher(pathname.getName()).matches();
                }
            });
            if (files != null && files.length > 0) {
                return files.length;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "count cores failed:" + e.getMessage());
        }
        return Runtime.getRuntime().availableProcessors();
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line != null ? line : "";
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}

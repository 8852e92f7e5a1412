package com.torbenix.fenvevio.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs one of a fixed set of shell commands and returns what it printed.
 */
public class ExecShell {
    private static final String TAG = "ExecShell";

    public enum SHELL_CMD {
        // Prints the path of su when it is on the PATH of the busybox-style which.
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    /**
     * Output lines of the command, or null when it could not run or printed nothing (for
     * check_su_binary: no su found).
     */
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        ArrayList<String> lines = new ArrayList<String>();
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "executeCommand " + shellCmd + " failed:" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return lines.isEmpty() ? null : lines;
    }
}

/*
 * Carries the outcome of a channel operation back to the caller. A new Result starts as SUCCESS
 * with an empty trace and an empty Value. Failures come only from the static factories, which set
 * the code and a one-step trace; the procedure then puts its own steps in front of that trace.
 * Value holds what was read and whether a check passed.
 */
package cn.dallevan.gpms.sdk;

import java.util.Map;

/**
 * The outcome of a channel read, write or check: a code (SUCCESS or why it failed), a trace of
 * the steps taken, and the values.
 */
public class Result {
    public static final int SUCCESS = 0;
    public static final int NOT_FOUND = 1;
    public static final int NOT_ACCESS = 2;
    public static final int NOT_FORMAT = 3;
    public static final int NOT_CHECK = 4;
    public static final int NOT_WRITE = 5;
    public static final int MESSAGE_INVALID = 6;
    public static final int UNKNOWN = 9;

    /**
     * The default makes a plain new Result a success; callers fill in the Value themselves.
     */
    private int code = SUCCESS;
    private String trace = "";
    private final Value result = new Value();

    /**
     * Value is final in Result and handed out by getResult, so callers change it in place.
     */
    public static class Value {
        private Map<String, String> val;
        private boolean v1;
        private boolean v2;
        private int v1Code;
        private int v2Code;
        private boolean check;

        /**
         * The channel key-values read; null when the apk holds none.
         */
        public Map<String, String> getVal() {
            return val;
        }

        public void setVal(Map<String, String> val) {
            this.val = val;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public void setV1(boolean v1) {
            this.v1 = v1;
        }

        public void setV2(boolean v2) {
            this.v2 = v2;
        }

        public void setV1Code(int v1Code) {
            this.v1Code = v1Code;
        }

        public void setV2Code(int v2Code) {
            this.v2Code = v2Code;
        }
    }

    private static Result failure(int code, String apk, String reason) {
        Result result = new Result();
        result.code = code;
        // For example, notWrite("app.apk") gives code 5 and the trace "-> not written: app.apk".
        result.trace = "-> " + reason + ": " + apk;
        return result;
    }

    public static Result messageValid(String apk) {
        return failure(MESSAGE_INVALID, apk, "empty message");
    }

    public static Result notCheck(String apk) {
        return failure(NOT_CHECK, apk, "no signing block");
    }

    public static Result notFormat(String apk) {
        return failure(NOT_FORMAT, apk, "no v2 signature");
    }

    public static Result notWrite(String apk) {
        return failure(NOT_WRITE, apk, "not written");
    }

    /**
     * Uses the exception's message, so the trace reads "not found null" when the exception has no
     * message.
     */
    public static Result notFound(String apk, Exception e) {
        return failure(NOT_FOUND, apk, "not found " + e.getMessage());
    }

    public static Result notAccess(String apk, Exception e) {
        return failure(NOT_ACCESS, apk, "no access " + e.getMessage());
    }

    /**
     * String.valueOf keeps the exception's class name in the trace and gives "null" for a null
     * exception.
     */
    public static Result unknown(String apk, Exception e) {
        return failure(UNKNOWN, apk, String.valueOf(e));
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public Value getResult() {
        return result;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
}

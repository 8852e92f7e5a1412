// Stand-in for the crash SDK's version structure (com.uc.crashsdk.export.VersionInfo), which is
// not served. Both values go into every log's header.
package com.uc.crashsdk.export;

public class VersionInfo {
    public String mVersion = "1.0.0.0";
    public String mSubVersion = "release";
}

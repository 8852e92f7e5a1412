// Stand-in for the Xiaomi game-center SDK's init listener (a sign-in service, plain).
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> messages, int statusCode);
}

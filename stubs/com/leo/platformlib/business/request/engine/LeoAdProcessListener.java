// Stand-in for the ad platform SDK (com.leo.platformlib)'s load-process listener.
package com.leo.platformlib.business.request.engine;

public interface LeoAdProcessListener {

    void onLeoAdLoadProcessStart(String adSource, String extra);

    void onLeoAdLoadProcessFailed(String adSource, String errorMessage, String extra);

    void onLeoAdLoadSkip(String adPosition, String adSource, String extra);
}

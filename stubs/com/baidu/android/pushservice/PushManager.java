package com.baidu.android.pushservice;

/**
 * Stand-in for Baidu Push's PushManager (the SDK is not served by any registry). It registers
 * nothing with any push service, so the user's consent that the app hands it changes nothing.
 */
public class PushManager {

    public static void setAuthorizedState(boolean authorized) {
    }
}

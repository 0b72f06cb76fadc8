package com.calrolio.zhitaixin.user.ui.moment;

import com.calrolio.zhitaixin.user.ui.UiTestServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import session.UserSession;

/** The server stand-in for the moment tests (UiTestServer), and the seed's signed-in user (Anna, user 1). */
final class MomentTestServer {

    private MomentTestServer() {
    }

    static void start() throws IOException {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        UiTestServer.waitFor(condition);
    }
}

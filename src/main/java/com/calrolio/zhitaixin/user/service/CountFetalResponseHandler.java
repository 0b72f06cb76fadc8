/*
 * On a successful request, calls onFinish on each CountDownListener in the given service's
 * listeners list, in list order; a failed request is ignored and notifies no listener.
 */
package com.calrolio.zhitaixin.user.service;

import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;

import java.util.ArrayList;

public final class CountFetalResponseHandler extends MainThreadResponseHandler {
    public final CountFetalService service;

    public CountFetalResponseHandler(CountFetalService service) {
        this.service = service;
    }

    @Override
    public final void onFailure(Throwable cause, String res) {
    }

    @Override
    public final void onSuccess(String res) {

        // The cast needs the listeners object to be an ArrayList at run time, or the loop throws
        // ClassCastException.
        for (final CountFetalService.CountDownListener listener
                : (ArrayList<CountFetalService.CountDownListener>) service.listeners) {
            listener.onFinish();
        }
    }
}

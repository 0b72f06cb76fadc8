/*
 * Holds no state and adds nothing to ViewModel beyond an empty public constructor.
 */
package com.calrolio.zhitaixin.user.ui.notifications;

import androidx.lifecycle.ViewModel;

class NotificationsViewModel extends ViewModel {

    public NotificationsViewModel() {
    }
}

/*
 * Fetches user info in the view model's coroutine scope and publishes it through LiveData for
 * observers.
 */
package com.calrolio.zhitaixin.user.ui.dashboard.monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calrolio.zhitaixin.user.new_network.data.RequestGetUserInfoModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseGetUserInfoModel
import com.calrolio.zhitaixin.user.ui.base.vm.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.api.ApiClient

class MonitorActivityVM : BaseViewModel() {
    val userInfo = MutableLiveData<ResponseGetUserInfoModel>()
    fun getUserInfo(serviceId: String? = null): Job {
        return viewModelScope.launch(exceptionContext) {
            // viewModelScope runs on the main thread, so value is set directly. If apiService or
            // the response data is null, userInfo is set to null.
            userInfo.value = ApiClient.apiService?.getUserInfo(
                RequestGetUserInfoModel(serviceId)
            )?.data
        }
    }
}

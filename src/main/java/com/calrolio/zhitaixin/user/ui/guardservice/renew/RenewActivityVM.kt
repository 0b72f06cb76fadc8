/*
 * Loads the data the renew screen shows and submits renewals, each inside a coroutine started by
 * viewModelScope.io with exceptionContext. Results reach observers of the LiveData fields through
 * postValue. queryHospitalDetail runs two calls in order: it settles the service and posts it to
 * serviceModelKt, then queries that hospital's price set into hospitalDetail. applyRenew posts the
 * renewal response to its own field.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.RequestQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.ui.base.vm.BaseViewModel
import network.api.ApiClient

import kotlinx.coroutines.Job

import coroutine.io

class RenewActivityVM : BaseViewModel() {
    val hospitalDetail = MutableLiveData<ResponseQueryMonitorServicePriceSetModel?>()

    val serviceModelKt = MutableLiveData<ServiceModelKt?>()

    val applyRenew = MutableLiveData<ResponseRenewModel?>()

    /**
     * 申请续费
     */
    fun applyRenew(model: RequestRenewModel): Job {
        return viewModelScope.io(exceptionContext) {
            val result = ApiClient.apiService?.applyRenew(BaseRequest(data = model))
            this@RenewActivityVM.applyRenew.postValue(result?.data)
        }
    }

    fun queryHospitalDetail(initModel: ServiceModelKt?): Job {
        return viewModelScope.io(exceptionContext) {
            // A hospitalId of 12 reuses initModel with no request. A null model, a null id or 0
            // falls back to the user's open service from the server.
            val hospitalId = if ((initModel?.hospitalId ?: 0) > 0) {
                this@RenewActivityVM.serviceModelKt.postValue(initModel)
                initModel?.hospitalId
            } else {
                val serviceModel = ApiClient.apiService?.userOpenServiceInfo(BaseRequest(data = HashMap<String, String>()))
                this@RenewActivityVM.serviceModelKt.postValue(serviceModel?.data)
                serviceModel?.data?.hospitalId
            }
            // This runs even when no id was found, and then sends a null hospitalId.
            val result = ApiClient.apiService?.queryMonitorServicePriceSet(
                BaseRequest(
                    data = RequestQueryMonitorServicePriceSetModel(
                        hospitalId = hospitalId
                    )
                )
            )
            hospitalDetail.postValue(result?.data)
        }
    }
}

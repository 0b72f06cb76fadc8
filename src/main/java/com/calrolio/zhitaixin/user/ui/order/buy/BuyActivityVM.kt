/*
 * Loads a hospital's monitoring-service price set from the API and publishes it through
 * hospitalDetail for observers. Each request runs in viewModelScope under exceptionContext.
 */
package com.calrolio.zhitaixin.user.ui.order.buy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import network.api.ApiClient
import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.RequestQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.ui.base.vm.BaseViewModel
import kotlinx.coroutines.launch
import text.toNumberOrNull

class BuyActivityVM : BaseViewModel() {
    val hospitalDetail = MutableLiveData<ResponseQueryMonitorServicePriceSetModel>()

    /**
     * The id string goes through toNumberOrNull before it is sent. If apiService is null or the
     * response has no data, hospitalDetail receives null. postValue lets the result be posted from
     * any thread.
     */
    fun queryHospitalDetail(hospitalId: String? = null) =
        viewModelScope.launch(exceptionContext) {
            hospitalDetail.postValue(
                ApiClient.apiService?.queryMonitorServicePriceSet(
                    BaseRequest(data = RequestQueryMonitorServicePriceSetModel(hospitalId?.toNumberOrNull()))
                )?.data
            )
        }
}

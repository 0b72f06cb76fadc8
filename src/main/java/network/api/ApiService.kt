/*
 * Declares the Retrofit endpoints as suspend functions, so callers must invoke them from a
 * coroutine. Every endpoint is a POST whose request object is serialized into the JSON body by the
 * Gson converter that ApiClient installs. Every reply is decoded into a CommonResponseModel that
 * wraps a typed payload. The paths begin with a slash, so Retrofit resolves them against the host
 * of the base URL and drops any path segment the base URL carries.
 */
package network.api

import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.CommonResponseModel
import com.calrolio.zhitaixin.user.new_network.data.RequestCreateOrderModel
import com.calrolio.zhitaixin.user.new_network.data.RequestGetUserInfoModel
import com.calrolio.zhitaixin.user.new_network.data.RequestQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.new_network.data.RequestUpdateMomInfoModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseGetUserInfoModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RequestRenewModel
import com.calrolio.zhitaixin.user.ui.guardservice.renew.ResponseRenewModel
import com.calrolio.zhitaixin.user.ui.guardservice.renew.ServiceModelKt

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getUserInfo alone sends its request model unwrapped; the others wrap the payload in BaseRequest,
 * and userOpenServiceInfo takes a plain string map. createOrder and updateMomInfo declare Unit as
 * their payload type.
 */
interface ApiService {

    /**
     * 获取用户信息
     */
    @POST("/yunyutong-web/user/app/fhm/open/monitor/service/getUserInfo.do")
    suspend fun getUserInfo(@Body requestModel: RequestGetUserInfoModel): CommonResponseModel<ResponseGetUserInfoModel>

    /**
     * 判断用户设备是否开通了服务
     */
    @POST("/yunyutong-web/user/app/fhm/open/monitor/service/userOpenServiceInfo.do")
    suspend fun userOpenServiceInfo(@Body requestModel: BaseRequest<Map<String, String>>): CommonResponseModel<ServiceModelKt>

    /**
     * 查询监护服务价格配置
     */
    @POST("/yunyutong-web/user/app/fhm/order/manager/queryMonitorServicePriceSet.do")
    suspend fun queryMonitorServicePriceSet(@Body requestModel: BaseRequest<RequestQueryMonitorServicePriceSetModel>): CommonResponseModel<ResponseQueryMonitorServicePriceSetModel>

    /**
     * 创建订单
     */
    @POST("/yunyutong-web/user/app/fhm/order/manager/createOrder.do")
    suspend fun createOrder(@Body requestModel: BaseRequest<RequestCreateOrderModel>): CommonResponseModel<Unit>

    /**
     * 更新妈妈信息
     */
    @POST("/yunyutong-web/user/app/fhm/open/monitor/service/updateMomInfo.do")
    suspend fun updateMomInfo(@Body requestModel: BaseRequest<RequestUpdateMomInfoModel>): CommonResponseModel<Unit>

    /**
     * 申请续期
     */
    @POST("/yunyutong-web/user/app/fhm/open/monitor/service/applyRenew.do")
    suspend fun applyRenew(@Body requestModel: BaseRequest<RequestRenewModel>): CommonResponseModel<ResponseRenewModel>
}

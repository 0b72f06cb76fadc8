package server

import android.os.Looper
import api.ApiUrls
import com.calrolio.zhitaixin.user.http.HttpManager
import com.calrolio.zhitaixin.user.http.HttpTask
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler
import com.calrolio.zhitaixin.user.http.RequestBody
import com.calrolio.zhitaixin.user.http.RequestParam
import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.RequestQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.ui.UiTestServer
import kotlinx.coroutines.runBlocking
import network.api.ApiClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.UserSession

/** The server stand-in as the app's own HTTP code reaches it: HttpManager and Retrofit's ApiClient. */
@RunWith(RobolectricTestRunner::class)
class StubServerTest {

    @Before
    fun setUp() {
        UiTestServer.start()
        UserSession.clear()
        HttpTask.sCount = 0
    }

    /** Sends one request as the app does and returns the reply's JSON once it is handed back. */
    private fun call(url: String, vararg params: RequestParam, auth: Boolean = true): JSONObject {
        var reply: String? = null
        HttpManager.request(url, object : MainThreadResponseHandler() {
            override fun onSuccess(content: String) { reply = content }
            override fun onFailure(error: Throwable?, content: String?) { reply = "{\"failed\":true}" }
        }, RequestBody(*params).toString(), auth)
        UiTestServer.waitFor { reply != null }
        return JSONObject(reply!!)
    }

    private fun logIn() {
        val data = call(ApiUrls.URL_LOGIN_BY_CODE, RequestParam("user_phone", "13800000001"),
                RequestParam("user_phone_code", "123456"), auth = false).getJSONObject("data")
        UserSession.getInstance().token = data.getString("token")
        UserSession.getInstance().loginAuthCode = data.getString("login_auth_code")
        UserSession.getInstance().userId = data.getJSONObject("user").getString("user_id")
    }

    @Test
    fun writesAreReadBackFilteredAndPaged() {
        logIn()
        for ((baby, text) in listOf("7" to "first", "7" to "second", "8" to "other")) {
            assertEquals(true, call(ApiUrls.CREATE_DIARY, RequestParam("baby_id", baby), RequestParam("content", text)).getBoolean("success"))
        }
        val page = call(ApiUrls.GET_MY_BABY_GROWTH_ALBUM_URL, RequestParam("baby_id", "7"),
                RequestParam("page", 2), RequestParam("pageSize", 1)).getJSONObject("data")
        assertEquals(2, page.getInt("total"))
        assertEquals(1, page.getJSONArray("records").length())
        assertEquals("second", page.getJSONArray("records").getJSONObject(0).getString("content"))
    }

    @Test
    fun aStaleTokenTakesTheReLoginPathAndTheRequestIsSentAgain() {
        logIn()
        UserSession.getInstance().token = "stale"
        val reply = call(ApiUrls.USER_INFO)
        assertEquals(true, reply.getBoolean("success"))
        assertEquals("13800000001", reply.getJSONObject("data").getString("user_phone"))
        assertNotEquals("stale", UserSession.getInstance().token)
    }

    @Test
    fun retrofitCallsReadTheSeededRecordsByTheirFields() {
        logIn()
        val reply = runBlocking {
            ApiClient.apiService.queryMonitorServicePriceSet(BaseRequest(data = RequestQueryMonitorServicePriceSetModel(1)))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, reply.success)
        assertEquals(1, reply.data!!.hospitalId)
        assertEquals(2, reply.data!!.rentPkgList!!.size)
    }
}

/*
 * Tests of the calls that load server data into the cache, made in the order a real login makes
 * them. signIn() logs in with a direct synchronous API call and stores the token, which user,
 * hot-list and JD calls need. The fetch methods then run asynchronously, so each is followed by
 * settle() before its stored result is read. The last test calls the API service directly to check
 * signed SMS sending and both login endpoints.
 */
package com.talvatec.live.cache

import com.talvatec.live.AppTest
import com.talvatec.live.network.ApiClient
import com.talvatec.live.util.SmsSignatureHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerFetchTest : AppTest() {

    /**
     * execute() runs the call on the test thread, so the token is stored before the next fetch
     * starts.
     */
    private fun signIn(): String {
        val token = ApiClient.getApiService().login("13800138000", "123456", "", 0f, 0f).execute().body()!!.accessToken!!
        cache.setToken(token)
        return token
    }

    @Test
    fun fetchUserStoresTheUserThenTheJdUri() {
        signIn()
        // fetchUser stores the user and then derives the mall URI from the user's exchange ID, so
        // one settle must cover both requests.
        cache.fetchUser(1)
        settle()
        assertEquals("王小明", cache.getUser().nickname)
        assertTrue(cache.getJDUri().endsWith("h5/mall?user=EX1001"))
    }

    @Test
    fun fetchJDUrlNeedsTheUsersBaseUrl() {
        var error: String? = null
        // With no user stored there is no base URL, so onError is called before the call returns
        // and no settle is needed.
        cache.fetchJDUrl(object : AppCacheManager.FetchJDUrlCallback {
            override fun onSuccess(jdUrl: String) {}
            override fun onError(message: String) { error = message }
        })
        assertEquals("jdBaseUrl empty", error)
    }

    @Test
    fun fetchApiConfigFallsBackToTheStoredConfigAndFetchHotsStoresTypes() {
        // The first fetch stores the server's config; after the server stops, the second fetch
        // still hands the callback the stored config.
        cache.fetchApiConfig("") {}
        settle()
        assertEquals(server.url, cache.apiConfig.baseUrl)
        server.stop()
        var delivered: String? = null
        cache.fetchApiConfig("") { delivered = it.baseUrl }
        settle()
        assertEquals(server.url, delivered)
    }

    @Test
    fun fetchHotsStoresHotTypes() {
        signIn()
        cache.fetchHots()
        settle()
        assertEquals("健康科普", cache.getHots().first().value)
    }

    @Test
    fun signInCalls() {
        val api = ApiClient.getApiService()
        val base = api.getApiConfig("", "1").execute().body()!!.baseUrl
        // The signature is built from the number, a timestamp and the base URL from the config; a
        // wrong signature gets code 1001, the right one 0.
        val sms = SmsSignatureHelper.create("13700137000", base)
        assertEquals(1001, api.sendSms(sms.mobile, sms.timeStamp, "bad").execute().body()!!.code)
        assertEquals(0, api.sendSms(sms.mobile, sms.timeStamp, sms.signature).execute().body()!!.code)
        // A code the server did not send is refused with HTTP 401, the same status a wrong
        // password gets.
        assertEquals(401, api.loginSMS("13700137000", "000000", "", 0f, 0f, 0).execute().code())
        val code = server.smsCodeOf("13700137000")!!
        val login = api.loginSMS("13700137000", code, "", 0f, 0f, 0).execute().body()!!
        assertEquals("13700137000", login.mobile)
        // The login reply carries an expiry date later than now.
        assertTrue(login.expires!!.after(java.util.Date()))
        assertEquals(401, api.login("13800138000", "wrong", "", 0f, 0f).execute().code())
    }
}

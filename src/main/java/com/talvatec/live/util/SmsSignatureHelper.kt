/*
 * Builds the headers for an SMS code request: create stamps the current Unix time and passes the
 * three values to sign.
 */
package com.talvatec.live.util

import java.security.MessageDigest

/**
 * 发送短信验证码的请求头：手机号、时间戳（秒）与签名。
 * 签名为 SHA-256(mobile + timeStamp + baseUrl) 的十六进制小写串，服务端以同样方式校验。
 */
object SmsSignatureHelper {

    data class SmsHeaders(val mobile: String, val timeStamp: String, val signature: String)

    fun create(mobile: String, baseUrl: String): SmsHeaders {
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        return SmsHeaders(mobile, timeStamp, sign(mobile, timeStamp, baseUrl))
    }

    /**
     * The three strings are joined with no separator and hashed as UTF-8 bytes. Each digest byte
     * becomes two lowercase hex digits, so the result is always 64 characters long.
     */
    fun sign(mobile: String, timeStamp: String, baseUrl: String): String =
        MessageDigest.getInstance("SHA-256").digest((mobile + timeStamp + baseUrl).toByteArray())
            .joinToString("") { "%02x".format(it) }
}

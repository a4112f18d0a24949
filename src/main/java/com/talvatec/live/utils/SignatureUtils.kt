/*
 * Computes a hex fingerprint of the app's own signing certificate using MD5, SHA1 or SHA256. Each
 * public method reads the package's signatures from PackageManager, takes only the first entry and
 * hands it to getSignatureHash. getSignatureHash digests the raw bytes and formats them through
 * bytesToHex. Every failure, from a missing signature list to any exception, is logged and
 * returned as null.
 */
package com.talvatec.live.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureUtils {

    private const val TAG = "SignatureUtils"

    /**
     * 获取应用签名信息（MD5格式）
     * @param context 上下文
     * @return 应用签名的MD5值（大写字符串）
     */
    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getAppSignature(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            // A null or empty signature array returns null early; this return inside try exits the
            // whole method.
            if (signatures.isNullOrEmpty()) {
                Log.e(TAG, "应用签名为空")
                return null
            }
            // Only the first signature is hashed, so an app signed with several certificates
            // yields the fingerprint of just one of them.
            getSignatureHash(signatures[0], "MD5")
        } catch (e: Exception) {
            Log.e(TAG, "获取应用签名失败: ${e.message}")
            null
        }
    }

    /**
     * 获取应用签名信息（SHA1格式）
     * @param context 上下文
     * @return 应用签名的SHA1值（大写字符串）
     */
    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getAppSignatureSHA1(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            if (signatures.isNullOrEmpty()) {
                Log.e(TAG, "应用签名为空")
                return null
            }
            // Same flow as getAppSignature; only the algorithm name passed on differs.
            getSignatureHash(signatures[0], "SHA1")
        } catch (e: Exception) {
            Log.e(TAG, "获取SHA1签名失败: ${e.message}")
            null
        }
    }

    /**
     * 获取应用签名信息（SHA256格式）
     * @param context 上下文
     * @return 应用签名的SHA256值（大写字符串）
     */
    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getAppSignatureSHA256(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            if (signatures.isNullOrEmpty()) {
                Log.e(TAG, "应用签名为空")
                return null
            }
            getSignatureHash(signatures[0], "SHA256")
        } catch (e: Exception) {
            Log.e(TAG, "获取SHA256签名失败: ${e.message}")
            null
        }
    }

    /**
     * 计算签名的哈希值
     * @param signature 应用签名
     * @param algorithm 算法类型：MD5、SHA1、SHA256
     * @return 哈希值的大写字符串
     */
    private fun getSignatureHash(signature: Signature, algorithm: String): String? {
        val signatureBytes = signature.toByteArray()
        return try {
            // getInstance throws NoSuchAlgorithmException when no installed provider supports the
            // name, and that case maps to null.
            val messageDigest = MessageDigest.getInstance(algorithm)
            val digest = messageDigest.digest(signatureBytes)
            bytesToHex(digest)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "计算签名哈希失败: ${e.message}")
            null
        }
    }

    /**
     * 字节数组转换为大写十六进制字符串
     * @param bytes 字节数组
     * @return 大写十六进制字符串
     */
    private fun bytesToHex(bytes: ByteArray): String {
        // Each byte becomes exactly two uppercase digits, and %X treats a negative byte as
        // unsigned, so -1 prints as FF and 10 as 0A. A 16-byte MD5 digest therefore gives 32
        // characters, SHA-1 gives 40 and SHA-256 gives 64.
        return bytes.joinToString("") { String.format("%02X", it) }
    }
}

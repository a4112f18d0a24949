package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the carrier one-tap login SDK (JVerification), which no registry serves. It answers
 * as a phone with a SIM would: the SIM's number comes from the system property "jverify.sim"
 * (default 13800138000, empty = no SIM). The number can only be fetched over mobile data, so on
 * Wi-Fi pre-login and loginAuth fail with 7002 / 6002 as the carrier SDK does. The login token it
 * hands back is the one the server stand-in accepts in loginOneKey: "jv1." + Base64(mobile:time).
 * Results arrive on the main thread, as the SDK delivers them.
 */
public class JVerificationInterface {

    private static volatile boolean initSuccess;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JVerificationInterface() {
    }

    private static String simNumber() {
        return System.getProperty("jverify.sim", "13800138000");
    }

    private static boolean onMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        MAIN.post(() -> {
            initSuccess = true;
            if (callback != null) callback.onResult(8000, "init success");
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** True when a SIM is present. */
    public static boolean checkVerifyEnable(Context context) {
        return !simNumber().isEmpty();
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean ok = initSuccess && checkVerifyEnable(context) && onMobileData(context);
        MAIN.post(() -> listener.onResult(ok ? 7000 : 7002, ok ? "preLogin success" : "preLogin failed: no mobile data", "CM"));
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /** On success the code is 6000 and msg carries the login token. */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        if (!initSuccess || !checkVerifyEnable(context)) {
            MAIN.post(() -> listener.onResult(6001, "fetch loginToken failed: no SIM", "", ""));
            return;
        }
        if (!onMobileData(context)) {
            MAIN.post(() -> listener.onResult(6002, "fetch loginToken failed: timeout, mobile data is off", "CM", ""));
            return;
        }
        String raw = simNumber() + ":" + System.currentTimeMillis();
        String token = "jv1." + Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        MAIN.post(() -> listener.onResult(6000, token, "CM", token));
    }
}

package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/**
 * Stand-in for the app's own server, which is not part of this repository. One JDK HttpServer on
 * this machine with its state in memory, seeded from seed.json. Every answer is computed from the
 * request and that state: SMS codes are issued per mobile (and printed, since no SMS can be sent)
 * and checked at login, a new mobile becomes a new user, logins issue tokens, the bearer token
 * selects the user, and the calls that change something (booking, claiming, watching, submitting,
 * binding a store) change what later calls answer. It also serves the plain H5 pages the app opens.
 */
class StandInServer(port: Int = 0, seed: String = defaultSeed()) {

    private val gson: Gson = GsonBuilder().setDateFormat(DATE_FORMAT).create()
    val state: JsonObject = JsonParser.parseString(seed).asJsonObject
    private val config = state["config"].asJsonObject
    private val users = state["users"].asJsonArray.map { it.asJsonObject }.toMutableList()
    private val rooms = state["rooms"].asJsonArray.map { it.asJsonObject }
    private val tokens = HashMap<String, Int>()
    private val smsCodes = HashMap<String, String>()
    private val transfers = HashMap<String, Pair<Int, String>>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Everything the users sent that the server only stores: feedback, complaints, consultations. */
    val inbox = ArrayList<JsonObject>()

    val url: String
        get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
        http.executor = Executors.newCachedThreadPool()
    }

    fun start(): StandInServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** Issued SMS code of a mobile, as the server log shows it. */
    @Synchronized
    fun smsCodeOf(mobile: String): String? = smsCodes[mobile]

    @Synchronized
    fun user(id: Int): JsonObject? = users.firstOrNull { it["id"].asInt == id }

    @Synchronized
    fun room(id: Int): JsonObject? = rooms.firstOrNull { it["id"].asInt == id }

    @Synchronized
    fun config(): JsonObject = config

    private class Request(val exchange: HttpExchange, val base: String) {
        val path: String = exchange.requestURI.path.trimStart('/')
        val query: Map<String, String> = parse(exchange.requestURI.rawQuery)
        val form: Map<String, String> =
            if (exchange.requestMethod == "POST") parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()

        fun param(name: String): String = form[name] ?: query[name] ?: ""
        fun header(name: String): String = exchange.requestHeaders.getFirst(name) ?: ""

        companion object {
            fun parse(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${http.address.port}"
        val req = Request(exchange, "http://$host/")
        val user = tokenUser(req.header("Authorization").substringAfter(' ', "")) ?: tokenUser(req.query["token"].orEmpty())
        val p = req.path
        val result: Any? = when {
            p.startsWith("h5/") -> return page(exchange, req, user)
            p.startsWith("img/") -> return send(exchange, 200, "image/png", png(p))
            p == "api/JDCoustomer/JD/GetLoginUri" -> {
                val target = users.firstOrNull { it.str("exchangeID") == req.param("userId") && req.param("userId").isNotEmpty() }
                    ?: return send(exchange, 404, "text/plain", "unknown user".toByteArray())
                return send(exchange, 200, "text/plain", (req.base + "h5/mall?user=" + target.str("exchangeID")).toByteArray())
            }
            p == "api/Sms/Send" -> sendSms(req)
            p == "api/Login/Sms" -> loginSms(req) ?: return send(exchange, 401, "application/json", """{"message":"验证码错误"}""".toByteArray())
            p == "api/Login/Password" -> {
                val u = users.firstOrNull { it.str("mobile") == req.param("username") && it.str("password") == req.param("password") }
                    ?: return send(exchange, 401, "application/json", """{"message":"用户名或密码错误"}""".toByteArray())
                loginOf(u)
            }
            p == "api/Login/WeChat" -> loginWeChat(req)
            p == "api/Login/OneKey" -> loginOneKey(req) ?: return send(exchange, 400, "application/json", "{}".toByteArray())
            p == "api/Config" -> configFor(req)
            user == null -> return send(exchange, 401, "application/json", """{"code":401,"message":"未登录"}""".toByteArray())
            else -> userCall(req, user, p) ?: return send(exchange, 404, "application/json", """{"code":404,"message":"not found"}""".toByteArray())
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).toByteArray())
    }

    /** Calls that need a signed-in user. */
    private fun userCall(req: Request, user: JsonObject, p: String): Any? {
        val uid = user["id"].asInt
        val segments = p.split('/')
        return when {
            p == "api/User/Info" -> userInfo(req, user)
            p == "api/Video/Types" -> state["types"]
            p == "api/Video/Today" -> videos(req, user).filter { it["today"].asBoolean }
            p == "api/Video/List" -> {
                val keyword = req.param("keyword")
                val page = req.param("page").toIntOrNull() ?: 1
                val size = req.param("size").toIntOrNull() ?: 10
                videos(req, user).filter { v ->
                    (req.param("type").isEmpty() || v.str("type") == req.param("type")) &&
                        (keyword.isEmpty() || v.str("title").contains(keyword))
                }.drop((page - 1) * size).take(size)
            }
            p == "api/Video/Watch" -> watch(user, req.param("videoId"), req.param("watchRecordId"))
            p == "api/Video/ReceiveRed" -> receiveRed(user, req.param("videoId"))
            p == "api/News" -> state["news"].asJsonArray.map { news(req, it.asJsonObject).apply { remove("content") } }
            p.startsWith("api/News/") -> state["news"].asJsonArray.map { it.asJsonObject }
                .firstOrNull { it["id"].asString == segments[2] }?.let { news(req, it) }
            p == "api/User/BindShop" -> {
                val shop = state["shops"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.str("code") == req.param("code") }
                    ?: return reply(2001, "无效的门店码")
                user.addProperty("shopID", shop["id"].asInt)
                reply(0, "已绑定门店：" + shop.str("name"))
            }
            p == "api/Feedback" || p == "api/Live/Complaint" || p == "api/Live/Consult" -> {
                if (req.param("content").isBlank()) return reply(1003, "内容不能为空")
                inbox.add(JsonObject().apply {
                    addProperty("path", p); addProperty("user", uid)
                    req.form.forEach { (k, v) -> addProperty(k, v) }
                })
                reply(0, "提交成功")
            }
            p == "api/User/RedPackets" -> redPacketRecords(user)
            p == "api/User/PromotionCode" -> if (user["userType"].asInt != 2) reply(2002, "推广码未生成")
                else JsonObject().apply { addProperty("code", 0); addProperty("data", qrBase64("user:" + user.str("exchangeID"))) }
            p == "api/Shop/Certificate" -> {
                val shop = state["shops"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == user["shopID"].asInt }
                    ?: return reply(2003, "未绑定门店")
                JsonObject().apply { addProperty("code", 0); addProperty("message", shop.str("name")); addProperty("data", req.base + shop.str("certificate")) }
            }
            p == "Live/My" -> rooms.map { roomOf(req, it, uid) }
            p == "api/Live/Appointments" -> rooms.filter { it["status"].asInt == 0 }.map { roomOf(req, it, uid) }
            p == "api/Live/Appoint" -> {
                val room = rooms.firstOrNull { it["id"].asString == req.param("roomId") } ?: return reply(3001, "直播间不存在")
                if (room["status"].asInt != 0) return reply(3002, "该直播不可预约")
                if (!room.set("appointed").add(uid)) return reply(3003, "您已预约该直播间，无需重复预约")
                reply(0, "预约成功")
            }
            p == "api/Live/UserSig" -> JsonObject().apply { addProperty("code", 0); addProperty("data", userSig(uid)) }
            segments.size == 4 && segments[1] == "Live" && segments[2].toIntOrNull() != null -> roomCall(segments[2].toIntOrNull(), segments[3], uid)
            p == "api/Live/Task/Submit" -> {
                val task = allTasks().firstOrNull { it["id"].asInt == req.param("taskId").toIntOrNull() } ?: return reply(4001, "任务不存在")
                reply(0, task["id"].asString)
            }
            p == "api/Live/Task/Complete" -> {
                val task = allTasks().firstOrNull { it["id"].asInt == req.param("id").toIntOrNull() } ?: return reply(4001, "任务不存在")
                if (!task.set("finishedBy").add(uid)) return reply(4002, "任务已完成")
                user.addProperty("pointsRemaining", user["pointsRemaining"].asInt + (Regex("\\d+").find(task.str("reward"))?.value?.toInt() ?: 0))
                reply(0, "任务完成")
            }
            p == "api/Live/CheckIn" -> {
                val checkIn = rooms.mapNotNull { it["checkIn"]?.asJsonObject }.firstOrNull { it["id"].asInt == req.param("id").toIntOrNull() }
                if (checkIn == null || !checkIn["open"].asBoolean) return reply(5001, "签到已结束")
                if (!checkIn.set("checkedBy").add(uid)) return reply(5002, "您已签到")
                user.addProperty("checkinDays", user["checkinDays"].asInt + 1)
                reply(0, "签到成功")
            }
            p == "api/Live/RedPacket/Complete" -> {
                val packet = rooms.flatMap { it.list("redPackets") }.firstOrNull { it["id"].asInt == req.param("id").toIntOrNull() }
                    ?: return reply(6001, "红包不存在")
                val received = packet.getAsJsonObject("receivedBy") ?: JsonObject().also { packet.add("receivedBy", it) }
                if (received.has(uid.toString())) return reply(6002, "红包已领取")
                received.addProperty(uid.toString(), now())
                JsonObject().apply { addProperty("code", 0); add("data", redPacketOf(packet, uid)) }
            }
            p.startsWith("api/Live/Questionnaire/") && segments.size == 4 && segments[3] != "Submit" ->
                rooms.flatMap { it.list("questionnaires") }.firstOrNull { it["id"].asString == segments[3] }?.let { questionnaireOf(it, uid) }
            p == "api/Live/Questionnaire/Submit" -> {
                val q = rooms.flatMap { it.list("questionnaires") }.firstOrNull { it["id"].asInt == req.param("id").toIntOrNull() }
                    ?: return reply(7001, "问卷不存在")
                if (q["isFinished"].asBoolean) return reply(7002, "问卷已结束")
                val answers = JsonParser.parseString(req.param("answers")).asJsonArray
                val questions = q["questions"].asJsonArray
                if (answers.size() != questions.size()) return reply(7003, "答案数量不符")
                questions.forEachIndexed { i, question ->
                    if (question.asJsonObject["isRequired"]?.asBoolean == true && answers[i].asJsonArray.size() == 0) return reply(7004, "第${i + 1}题为必填")
                }
                val submitted = q.getAsJsonObject("answers") ?: JsonObject().also { q.add("answers", it) }
                if (submitted.has(uid.toString())) return reply(7005, "问卷已提交，请勿重复提交")
                submitted.add(uid.toString(), answers)
                reply(0, "提交成功")
            }
            else -> null
        }
    }

    private fun roomCall(roomId: Int?, what: String, uid: Int): Any? {
        val room = rooms.firstOrNull { it["id"].asInt == roomId } ?: return null
        return when (what) {
            "Tasks" -> room.list("tasks").map { task ->
                task.deepCopy().apply { remove("finishedBy"); addProperty("finished", task.set("finishedBy").contains(uid)) }
            }
            // For this user a check-in is open until they have checked in.
            "CheckIn" -> JsonObject().apply {
                addProperty("code", 0)
                val checkIn = room["checkIn"]?.asJsonObject
                if (checkIn != null && checkIn["open"].asBoolean && !checkIn.set("checkedBy").contains(uid)) {
                    add("data", JsonObject().apply { addProperty("id", checkIn["id"].asInt); addProperty("minutes", checkIn["minutes"].asInt) })
                }
            }
            "RedPackets" -> room.list("redPackets").map { redPacketOf(it, uid) }
            "Questionnaires" -> room.list("questionnaires").map { questionnaireOf(it, uid) }
            else -> null
        }
    }

    private fun sendSms(req: Request): Any {
        val mobile = req.header("mobile")
        val stamp = req.header("timeStamp").toLongOrNull() ?: 0
        if (!Regex("1\\d{10}").matches(mobile)) return reply(1002, "手机号格式错误")
        if (Math.abs(System.currentTimeMillis() / 1000 - stamp) > 300 || req.header("signature") != sha256(mobile + stamp + req.base)) {
            return reply(1001, "签名校验失败")
        }
        val code = (100000 + Math.floorMod(UUID.randomUUID().mostSignificantBits, 900000L)).toString()
        smsCodes[mobile] = code
        println("[stand-in server] SMS code for $mobile: $code")
        return reply(0, "发送成功")
    }

    private fun loginSms(req: Request): Any? {
        val mobile = req.param("mobile")
        if (smsCodes[mobile] == null || smsCodes[mobile] != req.param("code")) return null
        smsCodes.remove(mobile)
        val user = users.firstOrNull { it.str("mobile") == mobile } ?: newUser().apply { addProperty("mobile", mobile) }
        return loginOf(user)
    }

    /** The WeChat code stands for WeChat's code-to-openID exchange: openID = "o_" + code. */
    private fun loginWeChat(req: Request): Any {
        val code = req.param("code")
        if (code.isEmpty()) return JsonObject()
        val openID = "o_$code"
        val mobile = req.param("mobile")
        // A holder with no phone yields to the phone's user the app names.
        val holder = users.firstOrNull { it.str("openID") == openID }
        val user = holder?.takeIf { it.str("mobile").isNotEmpty() }
            ?: users.firstOrNull { it.str("mobile") == mobile && mobile.isNotEmpty() }
            ?: holder
            ?: newUser()
        bindOpenID(user, openID)
        return loginOf(user)
    }

    /** The carrier's login token: "jv1." + Base64(mobile:time). */
    private fun loginOneKey(req: Request): Any? {
        val token = req.param("loginToken")
        if (!token.startsWith("jv1.")) return null
        // The mobile is read straight out of the token here, whereas a real carrier login token is
        // opaque and has to be exchanged at the carrier SDK's verification service to get the
        // number.
        val mobile = String(Base64.getUrlDecoder().decode(token.removePrefix("jv1."))).substringBefore(':')
        if (!Regex("1\\d{10}").matches(mobile)) return null
        val user = users.firstOrNull { it.str("mobile") == mobile } ?: newUser().apply { addProperty("mobile", mobile) }
        if (req.param("openID").isNotEmpty()) bindOpenID(user, req.param("openID"))
        return loginOf(user)
    }

    /** Puts [openID] on [user]; a user with no phone that held it goes, so the openID has one owner. */
    private fun bindOpenID(user: JsonObject, openID: String) {
        users.removeAll { it !== user && it.str("openID") == openID && it.str("mobile").isEmpty() }
        user.addProperty("openID", openID)
    }

    private fun newUser(): JsonObject {
        val id = (users.maxOfOrNull { it["id"].asInt } ?: 1000) + 1
        val user = JsonObject().apply {
            addProperty("id", id); addProperty("nickname", ""); addProperty("shopID", 0)
            addProperty("pointsRemaining", 0); addProperty("checkinDays", 0); addProperty("userType", 1)
            addProperty("exchangeID", "EX$id"); addProperty("membershipLevel", "普通会员")
        }
        users.add(user)
        return user
    }

    private fun loginOf(user: JsonObject): Any {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user["id"].asInt
        return JsonObject().apply {
            addProperty("accessToken", token)
            addProperty("mobile", user.str("mobile"))
            addProperty("openID", user.str("openID"))
            addProperty("userID", user["id"].asInt)
            addProperty("exchangeID", user.str("exchangeID"))
            addProperty("expires", SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date(System.currentTimeMillis() + 7 * 86_400_000L)))
        }
    }

    private fun tokenUser(token: String): JsonObject? = tokens[token]?.let { user(it) }

    private fun userInfo(req: Request, user: JsonObject): JsonObject = JsonObject().apply {
        for (key in listOf("id", "nickname", "mobile", "shopID", "instructorMobile", "servicePhone", "membershipLevel",
            "pointsRemaining", "checkinDays", "userType", "exchangeID")) {
            user[key]?.let { add(key, it) }
        }
        addProperty("avatar", req.base + "img/avatar-" + user["id"].asInt + ".png")
        addProperty("serviceUrl", user.str("serviceUrl").takeIf { it.isNotEmpty() }?.let { req.base + it + "?user=" + user["id"].asInt } ?: "")
        addProperty("jdBaseUrl", req.base.trimEnd('/'))
        addProperty("redPackets", redPacketRecords(user).size)
    }

    private fun configFor(req: Request): JsonObject = config.deepCopy().apply {
        remove("sigSecret"); remove("sigSeconds")
        addProperty("baseUrl", req.base)
        addProperty("homeUrl", req.base + "h5/home")
        addProperty("userAgreement", req.base + "h5/agreement")
        addProperty("privacyPolicy", req.base + "h5/privacy")
        val splash = config.str("splashImage")
        addProperty("splashImage", if (splash.isEmpty()) "" else req.base + splash)
    }

    /** statusCode: 1 learned (claimed), 2 watched and claimable, 0 not watched yet. */
    private fun videos(req: Request, user: JsonObject): List<JsonObject> {
        val uid = user["id"].asInt
        return state["videos"].asJsonArray.map { it.asJsonObject }.map { v ->
            val code = when {
                v.set("claimedBy").contains(uid) -> 1
                v.set("watchedBy").contains(uid) -> 2
                else -> 0
            }
            JsonObject().apply {
                for (key in listOf("id", "title", "hits", "today", "type")) add(key, v[key])
                addProperty("imageUrl", req.base + "img/video-" + v.str("id") + ".png")
                addProperty("videoUrl", req.base + "media/" + v.str("id") + ".mp4")
                addProperty("videoUrl2", req.base + "media/" + v.str("id") + "-sd.mp4")
                addProperty("statusCode", code)
                addProperty("status", listOf("未学习", "已学习", "补领")[code])
            }
        }
    }

    /** Without a watch record: the video was watched. With one: the transfer it belongs to went through. */
    private fun watch(user: JsonObject, videoId: String, watchRecordId: String): JsonObject {
        val uid = user["id"].asInt
        val video = state["videos"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.str("id") == videoId } ?: return reply(8001, "视频不存在")
        if (watchRecordId.isEmpty()) {
            video.set("watchedBy").add(uid)
            return reply(0, "观看已记录")
        }
        if (transfers[watchRecordId] != uid to videoId) return reply(8002, "观看记录无效")
        transfers.remove(watchRecordId)
        video.set("claimedBy").add(uid)
        return reply(0, "领取成功")
    }

    private fun receiveRed(user: JsonObject, videoId: String): JsonObject {
        val uid = user["id"].asInt
        val video = state["videos"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.str("id") == videoId } ?: return reply(8001, "视频不存在")
        if (video.set("claimedBy").contains(uid)) return reply(8003, "红包已领取")
        if (!video.set("watchedBy").contains(uid)) return reply(8004, "请先观看视频")
        val record = "wr-" + UUID.randomUUID().toString().take(8)
        transfers[record] = uid to videoId
        return JsonObject().apply {
            addProperty("code", 0)
            add("data", JsonObject().apply {
                addProperty("mchId", "1900000109"); addProperty("appid", "wx5c2f7a1e9b3d4f60")
                addProperty("package", "transfer-" + record); addProperty("videoId", videoId); addProperty("watchRecordId", record)
            })
        }
    }

    private fun redPacketRecords(user: JsonObject): List<JsonObject> {
        val uid = user["id"].asInt.toString()
        return rooms.flatMap { it.list("redPackets") }.filter { it.getAsJsonObject("receivedBy")?.has(uid) == true }
            .map { redPacketOf(it, uid.toInt()) }
    }

    private fun redPacketOf(packet: JsonObject, uid: Int) = JsonObject().apply {
        for (key in listOf("id", "amount", "type")) add(key, packet[key])
        addProperty("receivedTime", packet.getAsJsonObject("receivedBy")?.get(uid.toString())?.asString ?: "未领")
    }

    private fun questionnaireOf(q: JsonObject, uid: Int) = q.deepCopy().apply {
        remove("answers")
        addProperty("submitted", q.getAsJsonObject("answers")?.has(uid.toString()) == true)
    }

    private fun roomOf(req: Request, room: JsonObject, uid: Int) = JsonObject().apply {
        for (key in listOf("id", "title", "anchorName", "status", "onlineCount", "startTime", "endTime", "duration")) room[key]?.let { add(key, it) }
        addProperty("cover", req.base + "img/room-" + room["id"].asInt + ".png")
        addProperty("appointed", room.set("appointed").contains(uid))
    }

    private fun news(req: Request, item: JsonObject) = item.deepCopy().apply {
        addProperty("picture", req.base + "img/news-" + item["id"].asInt + ".png")
    }

    private fun allTasks() = rooms.flatMap { it.list("tasks") }

    /** UserSig: userId:expireSeconds:HMAC-SHA256(secret, userId:expireSeconds). */
    private fun userSig(uid: Int): String {
        val expire = System.currentTimeMillis() / 1000 + config["sigSeconds"].asLong
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(config.str("sigSecret").toByteArray(), "HmacSHA256")) }
        return "$uid:$expire:" + mac.doFinal("$uid:$expire".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun page(exchange: HttpExchange, req: Request, user: JsonObject?) {
        val name = user?.str("nickname")?.ifEmpty { null } ?: "用户"
        val body = when (req.path.removePrefix("h5/")) {
            "checkin" -> user?.let { "<h1>签到有礼</h1><p>$name，已累计签到 ${it["checkinDays"].asInt} 天</p>" }
            "points" -> user?.let { "<h1>我的积分</h1><p>$name 的可用积分：${it["pointsRemaining"].asInt}</p>" }
            "userinfo" -> user?.let { "<h1>个人信息</h1><p>昵称：$name</p><p>手机：${it.str("mobile")}</p>" }
            "mall" -> users.firstOrNull { it.str("exchangeID") == req.query["user"] }?.let { "<h1>积分商城</h1><p>可用积分：${it["pointsRemaining"].asInt}</p>" }
            "service" -> "<h1>智能客服</h1><p>您好，请问有什么可以帮您？</p>"
            "agreement" -> "<h1>用户协议</h1><p>使用本应用即表示您同意本协议。</p>"
            "privacy" -> "<h1>隐私政策</h1><p>我们仅在提供服务所必需的范围内收集您的信息。</p>"
            "home" -> "<h1>首页</h1>"
            "live" -> rooms.firstOrNull { it["id"].asString == req.query["roomId"] }?.let { "<h1>${it.str("title")}</h1><p>主讲：${it.str("anchorName")}</p>" }
            else -> null
        } ?: return send(exchange, 404, "text/html; charset=utf-8", "<h1>页面不存在或未登录</h1>".toByteArray())
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>".toByteArray())
    }

    /** A plain placeholder picture, one solid colour per name. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
        val color = 0x404040 or (name.hashCode() and 0x7f7f7f)
        for (x in 0 until 160) for (y in 0 until 90) image.setRGB(x, y, color)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun qrBase64(text: String): String {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun reply(code: Int, message: String) = JsonObject().apply { addProperty("code", code); addProperty("message", message) }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())

    companion object {
        const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"

        fun defaultSeed(): String = StandInServer::class.java.getResource("/seed.json")!!.readText()

        fun sha256(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

        private fun JsonObject.list(key: String): List<JsonObject> = get(key)?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

        /** A set of user ids kept in the object under key (created on first use). */
        private fun JsonObject.set(key: String): MutableSet<Int> {
            val array = get(key)?.asJsonArray ?: JsonArray().also { add(key, it) }
            return object : java.util.AbstractSet<Int>() {
                override val size get() = array.size()
                override fun iterator() = array.map { it.asInt }.toMutableList().iterator()
                override fun add(element: Int): Boolean {
                    if (contains(element)) return false
                    array.add(element)
                    return true
                }
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(args.firstOrNull()?.toInt() ?: 8686).start()
            println("[stand-in server] listening on ${server.url}")
        }
    }
}

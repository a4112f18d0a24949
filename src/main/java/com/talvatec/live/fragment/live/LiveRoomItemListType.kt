package com.talvatec.live.fragment.live

import com.talvatec.live.model.LiveRoomItem
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 用于 [com.google.gson.Gson.fromJson] 的 ArrayList<LiveRoomItem> 泛型类型，供 [LiveFragment] 使用。
 */
class LiveRoomItemListType : TypeToken<ArrayList<LiveRoomItem>>()

package com.talvatec.live.Living

import android.app.Dialog
import android.content.Context

/**
 * 直播间客服对话弹窗（直播间持有其引用）。
 */
class CustomerServiceChatDialog(context: Context) : Dialog(context)

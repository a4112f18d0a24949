package jg

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import hg.a_2 as Comment

/**
 * Stand-in for the live kit's comment row (see ti.a_2): "nickname: text" with the nickname
 * coloured, the signed-in user's own nickname in orange.
 */
class b_2(private val context: Context, private val selfUserId: String) {

    fun create(): TextView = TextView(context).apply {
        setPadding(16, 6, 16, 6)
        setTextColor(Color.WHITE)
    }

    fun bind(view: TextView, comment: Comment) {
        val text = SpannableString("${comment.nickname}: ${comment.text}")
        val color = if (comment.userId == selfUserId) Color.rgb(255, 152, 0) else Color.rgb(120, 200, 255)
        text.setSpan(ForegroundColorSpan(color), 0, comment.nickname.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Kept spannable, so the host can recolour the row in place.
        view.setText(text, TextView.BufferType.SPANNABLE)
    }
}

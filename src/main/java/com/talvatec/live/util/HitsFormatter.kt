/*
 * Turns a view count into display text.
 */
package com.talvatec.live.util

import java.util.Locale

/**
 * 阅读量显示：一万以下原样显示，以上按“x.x万”显示；负数按 0。
 */
object HitsFormatter {

    /**
     * For example, 12345 gives 12345 / 10000.0 = 1.2345, which prints as 1.2 followed by the
     * ten-thousand unit.
     */
    fun formatNewsHits(hits: Int): String = when {
        hits <= 0 -> "0"
        hits < 10_000 -> hits.toString()
        else -> String.format(Locale.getDefault(), "%.1f万", hits / 10_000.0)
    }
}

/*
 * Draws the same records as RedPacketsActivity in a TableLayout, rebuilding every row below the
 * header each time showRecords is called.
 */
package com.talvatec.live.activity.mine

import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.talvatec.live.R
import com.talvatec.live.model.RedPacket
import java.util.Locale

/**
 * 我的红包（表格）：金额、类型、领取时间各一列。
 */
class RedPacketsActivity2 : RedPacketsActivity() {

    override fun getLayoutRes() = R.layout.activity_red_packets2

    override fun showRecords(records: List<RedPacket>) {
        val table = findViewById<TableLayout>(R.id.table_red_packets)
        // The first row is the header.
        table.removeViews(1, table.childCount - 1)
        for (record in records) {
            val row = TableRow(this)
            // An empty time is shown as "未领".
            val time = record.receivedTime.takeIf { it.isNotEmpty() && it != "未领" } ?: "未领"
            // The amount uses two decimals in the device locale, so 1.5 shows as "1.50".
            listOf(String.format(Locale.getDefault(), "%.2f", record.amount), record.type.orEmpty(), time).forEach {
                row.addView(TextView(this).apply { text = it; setPadding(12, 12, 12, 12) })
            }
            table.addView(row)
        }
    }
}

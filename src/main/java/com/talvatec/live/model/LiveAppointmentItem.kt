package com.talvatec.live.model

/**
 * 预约条目（仅作为 HomeFragment 中预约重载的参数类型）。
 */
class LiveAppointmentItem

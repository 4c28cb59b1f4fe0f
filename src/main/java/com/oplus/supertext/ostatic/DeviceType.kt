package com.oplus.supertext.ostatic

/** The processor that an OCR stage runs on. */
enum class DeviceType {
    CPU,
    GPU
}

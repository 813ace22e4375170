package ui

/** Which corners of a profile row are rounded. */
enum class CornerStyle {
    TOP,
}

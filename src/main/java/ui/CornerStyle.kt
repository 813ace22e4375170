package ui

/** Which corners of a profile list row are rounded. */
enum class CornerStyle {
    TOP,
}

package app.window

import android.graphics.Rect

/**
 * A rectangle given by its left, top, right and bottom edges, mirroring [Rect].
 */
class Bounds(
    /**
     * The x coordinate of the left side of the rectangle.
     */
    private val left: Int,
    /**
     * The y coordinate of the top side of the rectangle.
     */
    private val top: Int,
    /**
     * The x coordinate of the right side of the rectangle.
     */
    private val right: Int,
    /**
     * The y coordinate of the bottom side of the rectangle.
     */
    private val bottom: Int,
) {

    constructor(rect: Rect) :
        this(left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Bounds

        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        return bottom == other.bottom
    }

    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }

    /**
     * Edges are not reordered, so a flipped rectangle gives a negative size. For example, top 50
     * and bottom 20 give a height of -30.
     */
    fun height(): Int {
        return bottom - top
    }

    fun left(): Int {
        return left
    }

    fun top(): Int {
        return top
    }

    fun width(): Int {
        return right - left
    }

    fun isEmpty(): Boolean {
        // This is true when either size is zero. A rectangle with zero width but height 40 is
        // empty.
        return height() == 0 || width() == 0
    }

    fun toRect(): Rect {
        return Rect(left, top, right, bottom)
    }

    override fun toString(): String {
        return Bounds::class.java.simpleName + " { [$left,$top,$right,$bottom] }"
    }
}

/*
 * Wraps an image file path as a gallery entry whose identity rests on that path alone.
 */
package vchat.common.picker

class GalleryEntryImage(override val path: String) : GalleryPickerContract.GalleryPathEntry(path) {

    override val type: Int
        get() = 0

    /**
     * Equal only to another image entry with the same path, so a video entry sharing the path
     * never matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is GalleryEntryImage) {
            return this.path == other.path
        }
        return false
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "GalleryEntryImage(path=$path)"
    }
}

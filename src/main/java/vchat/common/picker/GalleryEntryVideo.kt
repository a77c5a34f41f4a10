/*
 * Describes a gallery video by file path, optional thumbnail and duration, with equality and
 * hashing over all three fields.
 */
package vchat.common.picker

class GalleryEntryVideo(
        /**
         * 缩略图地址
         */
        val thumbnail: String?,
        /**
         * 文件地址
         */
        override val path: String,
        val duration: Long
) : GalleryPickerContract.GalleryPathEntry(path) {
    /**
     * Fixed at 1, apart from GalleryEntryImage, which reports 0.
     */
    override val type: Int = 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is GalleryEntryVideo) {
            return this.thumbnail == other.thumbnail
                    && this.path == other.path
                    && this.duration == other.duration
        }
        return false
    }

    override fun hashCode(): Int {
        // A null thumbnail hashes as 0, which keeps hashCode in step with equals, where two null
        // thumbnails count as equal.
        return (((thumbnail?.hashCode() ?: 0) * 31 + path.hashCode()) * 31 + duration.hashCode())
    }

    override fun toString(): String {
        return "GalleryEntryVideo(thumbnail=$thumbnail, path=$path, duration=$duration)"
    }
}

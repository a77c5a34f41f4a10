/*
 * Holds one media folder's name, path, preview entry, count and entry list, read through getters
 * and compared by value over all five fields. The count is stored separately from the list, so
 * nothing here keeps it equal to the list size.
 */
package vchat.common.picker

class LocalMediaFolder(
        private val name: String,
        private val path: String,
        private var preview: GalleryPickerContract.GalleryPathEntry,
        private var count: Int,
        private val list: List<GalleryPickerContract.IGalleryEntry>
) {

    fun getCount(): Int {
        return this.count
    }

    /**
     * Hands back the same list reference the constructor received.
     */
    fun getEntries(): List<GalleryPickerContract.IGalleryEntry> {
        return this.list
    }

    fun getName(): String {
        return this.name
    }

    fun getPath(): String {
        return this.path
    }

    fun getPreview(): GalleryPickerContract.GalleryPathEntry {
        return this.preview
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is LocalMediaFolder) {
            return this.name == other.name
                    && this.path == other.path
                    && this.preview == other.preview
                    && this.count == other.count
                    && this.list == other.list
        }
        return false
    }

    override fun hashCode(): Int {
        return ((((((name.hashCode() * 31 + path.hashCode()) * 31 + preview.hashCode()) * 31 + count) * 31 + list.hashCode())))
    }

    override fun toString(): String {
        return "LocalMediaFolder(name=" + name + ", path=" + path + ", preview=" + preview + ", count=" + count + ", list=" + list + ')'.toString()
    }


}

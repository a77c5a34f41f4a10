package vchat.common.picker

/**
 * The entries of the gallery grid: pictures and videos of the device, and the camera tiles.
 */
interface GalleryPickerContract {

    interface IGalleryEntry {
        val type: Int
    }

    abstract class GalleryPathEntry(open val path: String) : IGalleryEntry

    object GalleryEntryCameraImage : IGalleryEntry {
        override val type: Int = 2
    }

    object GalleryEntryCameraVideo : IGalleryEntry {
        override val type: Int = 3
    }
}

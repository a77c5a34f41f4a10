/*
 * Queries the MediaStore for pictures, videos or both inside exec, sorts the results newest first,
 * and groups them into folders. It then switches to ExecPresenter.mainDispatcher to store the
 * result and update the view. The bits of load's flags pick what is read, which camera tiles lead
 * the first folder, and which summary folders come before the per-directory ones. loadFolders,
 * selectFolder and isEmpty answer from the last finished load and see nothing before it.
 */
package vchat.common.picker

import android.net.Uri
import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter

/**
 * Reads the device's pictures and videos from the MediaStore and groups them into folders: one of all
 * media (led by the camera tiles), one of all videos, then one per directory, newest first.
 */
class GalleryPickerPresenter : ForegroundPresenter<View>() {

    /**
     * Replaced only on the main dispatcher, so the view's calls to loadFolders and selectFolder
     * always see a whole list. It stays empty until the first load ends.
     */
    private var folders: List<LocalMediaFolder> = emptyList()
    private var mediaCount = 0

    /** True when the last load found no picture or video. */
    fun isEmpty(): Boolean = mediaCount == 0

    /** Loads what [flags] asks for (the LOAD_, CAMERA_ and FOLDER_ bits) and shows the first folder. */
    fun load(flags: Int) {
        exec {
            val media = ArrayList<Media>()
            if (flags and LOAD_IMAGES != 0) {
                media.addAll(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false))
            }
            if (flags and LOAD_VIDEOS != 0) {
                media.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true))
            }
            // Each query comes back sorted, but the combined list needs one more sort so pictures
            // and videos interleave by date added.
            media.sortByDescending { it.date }
            val built = buildFolders(media, flags)
            withContext(ExecPresenter.mainDispatcher) {
                mediaCount = media.size
                folders = built
                // The first folder is the all-media one when FOLDER_ALL is set. Otherwise it is
                // the videos folder, or else the first directory.
                built.firstOrNull()?.let { view?.onFolderSelected(it) }
                // Runs after mediaCount is set, so isEmpty already reflects this load when the
                // view reacts.
                view?.showEmptyState()
            }
        }
    }

    fun loadFolders() {
        view?.showFolders(folders)
    }

    fun selectFolder(path: String) {
        // An unknown path does nothing. The summary folders match by their PATH_ constants, and
        // directories match by absolute path.
        folders.firstOrNull { it.getPath() == path }?.let { view?.onFolderSelected(it) }
    }

    private class Media(val entry: GalleryPickerContract.GalleryPathEntry, val dir: File, val date: Long)

    /** Rows whose file is gone (the MediaStore lags behind deletions) are left out. */
    private fun query(uri: Uri, video: Boolean): List<Media> {
        val projection = if (video) {
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION)
        } else {
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED)
        }
        val result = ArrayList<Media>()
        context.contentResolver.query(uri, projection, null, null,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows with a null path are skipped as well.
                val path = cursor.getString(0) ?: continue
                val file = File(path)
                if (!file.isFile) {
                    continue
                }
                // Column indexes follow the projection: 0 is the path, 1 the date added, and 2 the
                // duration, which only videos have.
                val entry = if (video) GalleryEntryVideo(null, path, cursor.getLong(2)) else GalleryEntryImage(path)
                // The parent directory decides the folder; a path with no parent groups under the
                // file itself.
                result.add(Media(entry, file.parentFile ?: file, cursor.getLong(1)))
            }
        }
        return result
    }

    private fun buildFolders(media: List<Media>, flags: Int): List<LocalMediaFolder> {
        val list = ArrayList<LocalMediaFolder>()
        if (flags and FOLDER_ALL != 0) {
            list.add(folder(context.getString(R.string.gallery_picker_all), PATH_ALL, media))
        }
        val videos = media.filter { it.entry is GalleryEntryVideo }
        // The videos folder is left out when no videos were found, even if the flags ask for it.
        if (flags and FOLDER_VIDEOS != 0 && videos.isNotEmpty()) {
            list.add(folder(context.getString(R.string.gallery_picker_videos), PATH_VIDEOS, videos))
        }
        // groupBy keeps the order in which keys are first seen, and the list is sorted newest
        // first, so directories appear ordered by their newest item.
        media.groupBy { it.dir }.forEach { (dir, items) ->
            list.add(folder(dir.name, dir.absolutePath, items))
        }
        // When FOLDER_ALL is unset and no media was found, an empty all-media folder is added so
        // that list[0] below always exists.
        if (list.isEmpty()) {
            list.add(folder(context.getString(R.string.gallery_picker_all), PATH_ALL, media))
        }
        val tiles = ArrayList<GalleryPickerContract.IGalleryEntry>()
        if (flags and CAMERA_IMAGE != 0) {
            tiles.add(GalleryPickerContract.GalleryEntryCameraImage)
        }
        if (flags and CAMERA_VIDEO != 0) {
            tiles.add(GalleryPickerContract.GalleryEntryCameraVideo)
        }
        // The camera tiles go only into the first folder, ahead of its entries. Its count and
        // preview still describe the media alone.
        val first = list[0]
        list[0] = LocalMediaFolder(first.getName(), first.getPath(), first.getPreview(), first.getCount(),
                tiles + first.getEntries())
        return list
    }

    private fun folder(name: String, path: String, items: List<Media>): LocalMediaFolder {
        // A folder's preview is its newest item; an empty folder gets a GalleryEntryImage built
        // from an empty string.
        val preview = items.firstOrNull()?.entry ?: GalleryEntryImage("")
        return LocalMediaFolder(name, path, preview, items.size, items.map { it.entry })
    }

    companion object {
        /**
         * Bit flags combined with or. For example, 1 or 4 or 16 = 21 loads pictures, adds the
         * camera-picture tile and adds an all-media folder.
         */
        const val LOAD_IMAGES = 1
        const val LOAD_VIDEOS = 2
        const val CAMERA_IMAGE = 4
        const val CAMERA_VIDEO = 8
        const val FOLDER_ALL = 16
        const val FOLDER_VIDEOS = 32

        /**
         * Folder paths of the summary folders. Neither can equal an absolute directory path, since
         * one is empty and the other does not start with a slash.
         */
        private const val PATH_ALL = ""
        private const val PATH_VIDEOS = "videos:"
    }
}

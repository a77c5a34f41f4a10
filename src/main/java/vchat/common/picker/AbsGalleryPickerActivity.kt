/*
 * Base activity for picking media from the device: a three-column grid shows the entries of one
 * folder, and a sliding panel lists the folders, both fed by a GalleryPickerPresenter that
 * initPresenters registers. onCreate waits for read-storage permission before loadMedia, then
 * routes grid clicks: camera tiles go to the capture flow, and image or video entries go through
 * onImageSelected or onVideoSelected to onPathPicked and selectPath. A capture writes to a file
 * whose path is kept in imagePath, saved across recreation and read back in onActivityResult.
 * Subclasses override the open hooks to change what a selection does or how the activity closes.
 */
package vchat.common.picker

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.permission.IPermissionFailed
import com.kevin.core.permission.PermissionManager
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.io.File
import vchat.common.R
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.ForegroundPresenter
import vchat.common.util.SavePathUtils
import vchat.common.widget.GalleryPickerChooseView
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.PermissionDialogBuilder
import vchat.common.widget.dialog.TipsDialog

abstract class AbsGalleryPickerActivity<P : ForegroundPresenter<*>> : ForegroundActivity<P>(),
        vchat.common.picker.View {

    /**
     * Path of the file the camera was last told to write. It is set before the capture starts and
     * restored in onCreate, because the activity may be recreated while the camera app runs, and
     * onActivityResult reads it afterwards.
     */
    private var imagePath = ""


    /**
     * Cached by showPermissionDialog, so later permission failures reuse one dialog instead of
     * stacking new ones.
     */
    private var permissionDialog: TipsDialog? = null

    /**
     * Built on the first failure and reused after that; showCameraError shows it only when it is
     * not already visible.
     */
    private var cameraErrorDialog: TipsDialog? = null
    /**
     * Launches an image-capture intent that writes to a new file from createImageFile. function
     * runs only if the launch throws, for example when no app handles the capture action. On API
     * 24 and above a content Uri from the app's fileprovider authority is passed, because file
     * Uris exposed to other apps are rejected there; older versions get a plain file Uri.
     */
    private fun takePhoto(function: () -> Unit) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = createImageFile()
        imagePath = file.absolutePath
        LogUtil.info("jdoe", "${imagePath}")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this@AbsGalleryPickerActivity, "${packageName}.fileprovider", file)
        } else {
            Uri.fromFile(file)
        })
        try {
            // Request code 200 is the one onActivityResult matches.
            startActivityForResult(intent, 200)
        } catch (e: Exception) {
            LogUtil.e("jdoe", "[cache]", e)
            function.invoke()
        }

    }

    private fun showCameraError() {
        if (cameraErrorDialog == null) {
            cameraErrorDialog = with(TipsDialog.builder()) {
                setTitle("Camera Error")
                setContent("Can't connect to camera, please retry!")
                setShowCancel(false)
                build(this@AbsGalleryPickerActivity)
            }
        }

        cameraErrorDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    private fun showPermissionDialog() {
        // Reuses the cached dialog if there is one; otherwise builds one whose OK button opens the
        // app settings and finishes the activity.
        val tipsDialog = permissionDialog ?: PermissionDialogBuilder.create().apply {
            setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    permissionHelper.openSettings(this@AbsGalleryPickerActivity)
                    finish()
                    return false
                }
            })
        }.build(this)
        // Cancelling the dialog also finishes the activity, as the OK button does.
        tipsDialog.setOnCancelListener { this@AbsGalleryPickerActivity.finish() }
        if (!tipsDialog.isShowing) {
            tipsDialog.show()
        }
        this.permissionDialog = tipsDialog
    }

    private val folderAdapter = Adapter()


    private val pickerAdapter = GalleryPickerAdapter()

    /**
     * Both permissions are checked together. If either is missing, both are requested with code
     * 16843, and onRequestPermissionsResult resumes the capture.
     */
    private fun tryOpenCamera() {
        if (PermissionManager.hasPermissions(this,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takePhoto {
                showCameraError()
            }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 16843)
        }
    }


    /**
     * Runs block at once when the permission is already held. Otherwise it requests the permission
     * and runs block later, only if it is granted; on denial the settings dialog appears instead.
     */
    protected fun checkPermission(permission: String, block: () -> Unit) {
        if (!PermissionManager.hasPermissions(this,
                        permission)) {
            LogUtil.info("jdoe", "")
            PermissionManager.request(this,
                    { block.invoke() },
                    object : IPermissionFailed {
                        override fun onFailed(list: List<String>?) {
                            showPermissionDialog()
                        }
                    },
                    permission)
        } else {
            block.invoke()
        }
    }

    /**
     * Resolved lazily on first use, so it reads the presenter that initPresenters has registered.
     */
    protected val loader: GalleryPickerPresenter by lazy {
        findPresenter(GalleryPickerPresenter::class.java) as GalleryPickerPresenter
    }

    private val permissionHelper by lazy {
        PermissionHelper(this)
    }

    override fun initPresenters() {
        super.initPresenters()
        addPresenter(GalleryPickerPresenter())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 200 with RESULT_OK counts, so a cancelled capture selects nothing.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                onImagePicked(imagePath)
            }
        }
    }

    protected fun selectPath(path: String, selected: Boolean) {
        findViewById<GalleryPickerChooseView>(R.id.choose_view).addPhoto(path, selected)
    }

    /**
     * Creates the image directory if it is missing and names the file after
     * System.currentTimeMillis() with a .png suffix; the file itself is not created here.
     */
    protected open fun createImageFile(): File {
        val file = File(SavePathUtils.getImageDir())
        if (!file.exists()) {
            file.mkdirs()
        }
        return File(file, "${System.currentTimeMillis()}.png")
    }


    protected open fun onImagePicked(path: String) {
        selectPath(path, true)
    }

    /**
     * Back goes through closeActivity, so a subclass override covers both the back key and the
     * close button.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    protected open fun closeActivity() {
        finish()
    }

    /**
     * Empty paths are ignored and nothing is selected.
     */
    protected open fun onPathPicked(path: String) {
        if (path.isEmpty()) {
            return
        }
        selectPath(path, true)
    }

    protected open fun onImageSelected(image: GalleryEntryImage) {
        onPathPicked(image.path)
    }

    /**
     * loader 为空时隐藏相册切换箭头
     *
     */
    override fun showEmptyState() {
        findViewById<ImageView>(R.id.toolbar_arrow).visibility = if (loader.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

    }

    protected open fun onVideoSelected(video: GalleryEntryVideo) {
        onPathPicked(video.path)
    }

    /**
     * The flags are combined with bitwise or, so a single load call asks for images, videos, the
     * camera image and video tiles, and the all-media and video folders.
     */
    protected open fun loadMedia() {
        loader.load(GalleryPickerPresenter.LOAD_IMAGES or GalleryPickerPresenter.LOAD_VIDEOS
                or GalleryPickerPresenter.CAMERA_IMAGE or GalleryPickerPresenter.CAMERA_VIDEO
                or GalleryPickerPresenter.FOLDER_ALL or GalleryPickerPresenter.FOLDER_VIDEOS)
    }

    override fun onFolderSelected(folder: LocalMediaFolder) {
        // Shows the folder toggle, which stays hidden from the end of onCreate until a folder
        // arrives. It then puts the folder's name in the title and replaces the grid data.
        findViewById<LinearLayout>(R.id.group).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_title).text = folder.getName()
        pickerAdapter.setData(folder.getEntries())
    }

    override fun showFolders(list: List<LocalMediaFolder>) {
        // Fills the panel list; loadFolders is called from the toggle when the panel expands.
        folderAdapter.setNewData(list)
        LogUtil.info("jdoe", "${list.size}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the path saved by onSaveInstanceState; if none was saved, the empty default
        // stays.
        imagePath = savedInstanceState?.getString("imagePath") ?: imagePath

        setContentView(R.layout.gallery_picker_activity)
        // Media loads only once read permission is held; on denial the settings dialog appears,
        // and leaving that dialog finishes the activity.
        checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) {
            loadMedia()
        }
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        // Each item gets 1.5dp on all four sides, so neighbouring cells sit 3dp apart and edge
        // cells sit 1.5dp from the border.
        val spanSpace = DensityUtil.dip2px(this, 1.5f)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.set(spanSpace, spanSpace, spanSpace, spanSpace)
                    }
                })
        // Camera image and camera video tiles both lead to the same photo capture; entries of any
        // other type are ignored.
        pickerAdapter.setOnItemClickListener(object : GalleryPickerAdapter.OnRecyclerViewItemClickListener {
            override fun onItemClick(item: GalleryPickerContract.IGalleryEntry, i: Int) {
                if (item is GalleryPickerContract.GalleryEntryCameraImage) {
                    tryOpenCamera()
                } else if (item is GalleryPickerContract.GalleryEntryCameraVideo) {
                    tryOpenCamera()
                } else if (item is GalleryEntryImage) {
                    onImageSelected(item)
                } else if (item is GalleryEntryVideo) {
                    onVideoSelected(item)
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = pickerAdapter
        findViewById<ImageView>(R.id.close).setOnClickListener {
            closeActivity()
        }

        //initPanel

        findViewById<RecyclerView>(R.id.recycler_view_folder).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view_folder).adapter = folderAdapter
        // EXPANDED collapses the panel. COLLAPSED expands it only when the loader has media, and
        // folders are requested at that moment. Any other state, such as dragging, does nothing.
        val togglePickerDialog = {
            LogUtil.info("jdoe", "${findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState}")
            when (findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState) {
                SlidingUpPanelLayout.PanelState.EXPANDED -> {
                    findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                }
                SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                    if (!loader.isEmpty()) {
                        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                        loader.loadFolders()
                    }
                }
                else -> {
                }
            }
        }
        findViewById<LinearLayout>(R.id.group).setOnClickListener {
            togglePickerDialog()
        }
        folderAdapter.setOnItemClickListener { _, _, position ->
            folderAdapter.data.getOrNull(position)?.let {
                loader.selectFolder(it.getPath())
            }
            findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

        }

        // Stays hidden until onFolderSelected shows it.
        findViewById<LinearLayout>(R.id.group).visibility = View.GONE

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If both permissions are held after the request, the capture starts. If either was
        // denied, the camera error dialog is shown rather than the settings dialog.
        if (requestCode == 16843) {
            if (PermissionManager.hasPermissions(this,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhoto {
                    showCameraError()
                }
            } else {
                showCameraError()
            }
        }
    }

    /**
     * Binds each folder row: the preview entry's image is loaded by its path, with the folder name
     * and its entry count shown as text.
     */
    class Adapter : BaseQuickAdapter<LocalMediaFolder, BaseViewHolder>(R.layout.list_folder_item) {
        override fun convert(helper: BaseViewHolder, item: LocalMediaFolder) {
            helper.getView<FaceImageView>(R.id.face_image_view)
                    .loadImage(item.getPreview().path)
            helper.setText(R.id.title, item.getName())
            helper.setText(R.id.des, "${item.getCount()}")
        }
    }
}

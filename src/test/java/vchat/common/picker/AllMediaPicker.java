package vchat.common.picker;

/** The picker as the base class makes it: pictures and videos, both camera tiles, all folders. */
public class AllMediaPicker extends AbsGalleryPickerActivity<GalleryPickerPresenter> {
}

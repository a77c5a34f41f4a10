/*
 * Drives SingleImagePickerActivity and AllMediaPicker against DeviceMediaStore. Each test seeds
 * real files under external storage plus matching media rows, grants or refuses permissions, then
 * opens the picker and reads its grid and folder lists. The asserts fix newest-first order by
 * date_added, the camera tiles, folders named after the parent directory, the camera capture flow,
 * the refusal dialogs and the path returned on a pick.
 */
package vchat.common.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import vchat.common.R;
import vchat.common.util.SavePathUtils;
import vchat.faceme.AppTestCase;

public class GalleryPickerTest extends AppTestCase {
    /**
     * External storage root; seeded files go under it, so the paths stored in the media rows point
     * at files that exist.
     */
    private File root;

    @Before
    public void openMediaStore() {
        // Registers the provider under "media", the authority of the MediaStore content URIs, so
        // the picker's queries reach its tables.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        root = Environment.getExternalStorageDirectory();
    }

    private String addImage(String dir, String name, long dateAdded) throws IOException {
        File file = new File(root, dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4x4 PNG is written so the file exists on disk; rows whose file is gone are
            // expected to be left out.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, dateAdded, null);
    }

    private String addVideo(String dir, String name, long dateAdded, long duration) throws IOException {
        File file = new File(root, dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Video files hold 64 zero bytes; the asserts only use the file's existence and the
            // row's duration.
            out.write(new byte[64]);
        }
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, dateAdded, duration);
    }

    private String insert(Uri table, File file, long dateAdded, Long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Duration is put only for videos, because the images table has no such column and the
        // insert would fail.
        if (duration != null) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        app.getContentResolver().insert(table, values);
        // Returns the absolute path, the same value the picker hands back on a pick.
        return file.getAbsolutePath();
    }

    private SingleImagePickerActivity openPicker() {
        // The picker is started for a result from a plain host activity with request code 200;
        // openNext hands back the picker it launched.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SingleImagePickerActivity.Companion.start(host, 200);
        return openNext(SingleImagePickerActivity.class);
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.recycler_view);
    }

    private static View cell(RecyclerView list, int position) {
        // RecyclerView makes holders during layout, so a cell may not exist right after the item
        // count changes; this waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void answerPermissions(Activity activity, boolean grant) {
        // The permission request comes after the picker starts, so this waits for it and answers
        // with its own request code and permission list.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On grant the app's permission state is updated too, so later permission checks agree
        // with the results passed to the callback.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String pickedPath(Activity picker) {
        // A pick must finish with RESULT_OK; the path is read with the picker's own getImagePath,
        // so the test does not repeat the extra's key.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return SingleImagePickerActivity.Companion.getImagePath(shadowOf(picker).getResultIntent());
    }

    @Test
    public void choosesAPictureOfTheDevice() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addImage("DCIM/Camera", "beach.png", 100);
        // Its date_added of 200 is newer than beach's 100, so it sits right after the camera tile.
        String newest = addImage("Pictures/Screenshots", "chat.png", 200);
        // This single-image picker leaves the video out of its grid.
        addVideo("DCIM/Camera", "clip.mp4", 300, 5000);

        SingleImagePickerActivity picker = openPicker();
        RecyclerView grid = grid(picker);
        waitFor(() -> grid.getAdapter().getItemCount() == 3); // the camera tile and the two pictures
        assertEquals("All", text(picker.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.toolbar_arrow).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.camera).getVisibility());

        // Cell 1 is the newest picture; one click picks it and finishes, with no confirm step.
        cell(grid, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(newest, pickedPath(picker));
    }

    @Test
    public void switchesToAFolder() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String beach = addImage("DCIM/Camera", "beach.png", 100);
        addImage("Pictures/Screenshots", "chat.png", 200);
        addImage("Pictures/Screenshots", "call.png", 300);
        SingleImagePickerActivity picker = openPicker();
        RecyclerView grid = grid(picker);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);

        // The group header opens the folder list: All comes first with the picture total, then one
        // entry per parent directory name.
        picker.findViewById(R.id.group).performClick();
        RecyclerView folders = picker.findViewById(R.id.recycler_view_folder);
        waitFor(() -> folders.getAdapter().getItemCount() == 3);
        assertEquals("All 3", text(cell(folders, 0), R.id.title) + " " + text(cell(folders, 0), R.id.des));
        assertEquals("Screenshots 2", text(cell(folders, 1), R.id.title) + " " + text(cell(folders, 1), R.id.des));
        assertEquals("Camera 1", text(cell(folders, 2), R.id.title) + " " + text(cell(folders, 2), R.id.des));

        // Choosing a folder also renames the toolbar to that folder's name.
        cell(folders, 2).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 1); // the camera tile leads only "All"
        assertEquals("Camera", text(picker.getWindow().getDecorView(), R.id.toolbar_title));
        cell(grid, 0).performClick();
        assertEquals(beach, pickedPath(picker));
    }

    @Test
    public void takesAPhotoWithTheCamera() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SingleImagePickerActivity picker = openPicker();
        // Cell 0 is the camera tile; with camera and storage already granted, it goes straight to
        // the capture intent.
        cell(grid(picker), 0).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider, and its last path segment names the
        // file inside the image dir.
        assertEquals("vchat.faceme.fileprovider", output.getAuthority());
        // The test plays the camera: it writes the photo where the URI points before it delivers
        // the result.
        try (FileOutputStream out = new FileOutputStream(new File(SavePathUtils.getImageDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null data intent is passed, since a capture app writes to EXTRA_OUTPUT; the picker
        // must then return the file it asked for.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);

        File photo = new File(pickedPath(picker));
        assertEquals(SavePathUtils.getImageDir(), photo.getParent());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void cameraRefusedShowsCameraError() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SingleImagePickerActivity picker = openPicker();
        cell(grid(picker), 0).performClick();
        // Only storage was granted, so tapping the camera tile asks for the camera; refusing shows
        // the error dialog and keeps the picker open.
        answerPermissions(picker, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera Error", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void closeAndBackLeaveWithoutAPicture() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SingleImagePickerActivity picker = openPicker();
        picker.findViewById(R.id.close).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        SingleImagePickerActivity again = openPicker();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void storageRefusedOffersTheSettingsAndCloses() throws IOException {
        // No permission is granted in this test, so the picker asks for storage as it starts.
        addImage("DCIM/Camera", "beach.png", 100);
        SingleImagePickerActivity picker = openPicker();
        answerPermissions(picker, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission needed", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        // Without storage nothing is loaded, not even the camera tile.
        assertEquals(0, grid(picker).getAdapter().getItemCount());

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(app).getNextStartedActivity(); // past the permission request
        }
        // The settings page opens for this app's package, and choosing it also finishes the
        // picker.
        assertEquals("package:vchat.faceme", settings.getDataString());
        assertTrue(picker.isFinishing());

        SingleImagePickerActivity again = openPicker();
        answerPermissions(again, false);
        // Cancel on the same dialog also finishes the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(again::isFinishing);
    }

    @Test
    public void emptyGalleryKeepsTheCameraAndNoFolderSwitch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SingleImagePickerActivity picker = openPicker();
        RecyclerView grid = grid(picker);
        // An empty store still yields one item, the camera tile.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, picker.findViewById(R.id.toolbar_arrow).getVisibility());
        picker.findViewById(R.id.group).performClick();
        // Lets work posted by the click run before the folder list is checked.
        waitFor(() -> true);
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recycler_view_folder)).getAdapter().getItemCount());
    }

    @Test
    public void fullPickerListsVideosAndLeavesOutDeletedFiles() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addImage("DCIM/Camera", "beach.png", 100);
        addVideo("DCIM/Camera", "clip.mp4", 200, 65_000);
        // The row for gone.png stays in the store, and it is the newest row, but its file is
        // deleted, so the picker must drop it.
        new File(addImage("DCIM/Camera", "gone.png", 300)).delete();

        AllMediaPicker picker = Robolectric.buildActivity(AllMediaPicker.class).setup().get();
        RecyclerView grid = grid(picker);
        waitFor(() -> grid.getAdapter().getItemCount() == 4); // two camera tiles, the video, the picture
        // Cell 2 is the video, newer than beach; 65000 ms shows as 1:05, and picture cells hide
        // the duration view.
        assertEquals("1:05", text(cell(grid, 2), R.id.duration));
        assertEquals(View.GONE, cell(grid, 3).findViewById(R.id.duration).getVisibility());

        picker.findViewById(R.id.group).performClick();
        RecyclerView folders = picker.findViewById(R.id.recycler_view_folder);
        waitFor(() -> folders.getAdapter().getItemCount() == 3);
        // The full picker adds a Videos folder at position 1; opening it shows no camera tile,
        // unlike All.
        assertEquals("Videos", text(cell(folders, 1), R.id.title));
        cell(folders, 1).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.camera).getVisibility());
    }
}

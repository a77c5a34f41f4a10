/*
 * Requests Android runtime permissions by permission group. request expands each group into its
 * permissions and collects the ones not yet granted. If none are missing, it reports success at
 * once. Otherwise it adds a headless RequestFragment that asks the system in onCreate, maps the
 * answer back to a group for the listeners and then removes itself. The listeners must be set
 * before the answer arrives, because they are read only then.
 */
package vchat.common.helper;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import vchat.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions of permission groups (android.permission-group.*), all in one request.
 */
public class PermissionHelper {

    public interface PermissionSuccessListener {
        /**
         * Receives only the last group passed to request, not every group.
         */
        void onSuccess(String group);
    }

    public interface PermissionFailListener {
        /**
         * Receives the last denied permission, the group it belongs to, and whether the system
         * would show a rationale for it; false there usually means the user chose not to be asked
         * again.
         */
        void onFail(String group, String permission, boolean shouldShowRationale);
    }

    /**
     * Tag of the request fragment in the activity's fragment manager.
     */
    private static final String TAG = "permission_helper";
    private final FragmentActivity activity;
    private PermissionSuccessListener grantedListener;
    private PermissionFailListener deniedListener;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setGrantedListener(PermissionSuccessListener listener) {
        grantedListener = listener;
    }

    public void setDeniedListener(PermissionFailListener listener) {
        deniedListener = listener;
    }

    /** The granted listener is called once, when every group is granted; the missing permissions are asked at once. */
    public void request(String... groups) {
        // Needs at least one group: with none, nothing is missing and groups[groups.length - 1]
        // throws.
        List<String> missing = new ArrayList<>();
        for (String group : groups) {
            for (String p : permissionsOf(group)) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            granted(groups[groups.length - 1]);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.helper = this;
            fragment.groups = groups;
            fragment.permissions = missing.toArray(new String[0]);
            // Committing while allowing state loss lets a request started after the activity saved
            // its state still add the fragment, though it may then be lost on restore.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    private void granted(String group) {
        if (grantedListener != null) {
            grantedListener.onSuccess(group);
        }
    }

    /** Opens the system settings page of this app, where its permissions are granted. */
    public void openSettings(Context context) {
        // Points the app-details settings screen at this package through a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /** Opens the settings page from a dialog that asked for the permissions. */
    public void openSettings(Dialog dialog) {
        openSettings(dialog.getContext());
    }

    /** Whether every permission of the groups is granted. */
    public boolean hasPermissions(String... groups) {
        // True for an empty argument list, and false as soon as any single permission is missing.
        for (String group : groups) {
            for (String p : permissionsOf(group)) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Tells the user which of the groups the app needs, to be granted in the settings. */
    public String getPermissionTip(String... groups) {
        StringBuilder names = new StringBuilder();
        for (String group : groups) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(activity.getString(nameOf(group)));
        }
        // The group names are joined with ", " and passed as the single format argument of the tip
        // string, for example "Camera, Microphone".
        return activity.getString(R.string.permission_tip, names);
    }

    private static int nameOf(String group) {
        switch (group) {
            case Manifest.permission_group.CAMERA:
                return R.string.permission_name_camera;
            case Manifest.permission_group.MICROPHONE:
                return R.string.permission_name_microphone;
            case Manifest.permission_group.STORAGE:
                return R.string.permission_name_storage;
            case Manifest.permission_group.LOCATION:
                return R.string.permission_name_location;
            default:
                // Any group not listed here, the phone group included, is named as phone.
                return R.string.permission_name_phone;
        }
    }

    static String[] permissionsOf(String group) {
        switch (group) {
            case Manifest.permission_group.PHONE:
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case Manifest.permission_group.CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case Manifest.permission_group.MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case Manifest.permission_group.STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case Manifest.permission_group.LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                // An unknown group is taken to be a single permission name, so request and
                // hasPermissions also accept plain permission strings.
                return new String[]{group};
        }
    }

    /** Asks once and hands the answer to the helper; it removes itself after. */
    public static class RequestFragment extends Fragment {
        PermissionHelper helper;
        String[] groups;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These fields are plain, not saved arguments, so a fragment recreated by the system
            // has no helper; it then removes itself without asking.
            if (helper == null) {
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // The request code is not checked in the result, since this fragment makes only
                // one request.
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            String denied = null;
            // Later denials overwrite earlier ones, so only the last denied permission is
            // reported.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = permissions[i];
                }
            }
            // An empty result is a request that was cut short (another one was pending), not a grant
            if (denied == null && grantResults.length > 0) {
                helper.granted(groups[groups.length - 1]);
            } else if (denied != null && helper.deniedListener != null) {
                // A denial is mapped back to its group through groupOf before the listener is
                // called.
                helper.deniedListener.onFail(groupOf(denied), denied, shouldShowRequestPermissionRationale(denied));
            }
            // Removed after every result, so a new request always adds a fresh fragment.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        private String groupOf(String permission) {
            for (String group : groups) {
                // The first group that lists the permission wins. If none does, the permission
                // itself is returned, which matches how permissionsOf treats unknown groups.
                if (Arrays.asList(permissionsOf(group)).contains(permission)) {
                    return group;
                }
            }
            return permission;
        }
    }
}

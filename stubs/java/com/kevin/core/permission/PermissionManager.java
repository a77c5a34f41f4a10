// Stand-in for the maker's core library (com.kevin.core, not served): checks runtime permissions and asks for the missing ones through a headless fragment.
package com.kevin.core.permission;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final String TAG = "permission_manager";

    public static boolean hasPermissions(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    public static void request(Context context, IPermissionSuccess success, IPermissionFailed failed, String... permissions) {
        request(context, success, failed, (IPermissionAlwaysDenied) null, permissions);
    }

    public static void request(Context context, IPermissionSuccess success, IPermissionFailed failed,
                               IPermissionAlwaysDenied alwaysDenied, String... permissions) {
        List<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            if (success != null) {
                success.onSuccess();
            }
            return;
        }
        FragmentActivity activity = activityOf(context);
        if (activity == null) {
            if (failed != null) {
                failed.onFailed(missing);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.success = success;
        fragment.failed = failed;
        fragment.alwaysDenied = alwaysDenied;
        fragment.permissions = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    private static FragmentActivity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks once, hands the answer to the callbacks and removes itself. */
    public static class RequestFragment extends Fragment {
        IPermissionSuccess success;
        IPermissionFailed failed;
        IPermissionAlwaysDenied alwaysDenied;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            boolean forGood = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    forGood |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                if (success != null) {
                    success.onSuccess();
                }
            } else if (!(forGood && alwaysDenied != null && alwaysDenied.onAlwaysDenied()) && failed != null) {
                failed.onFailed(denied);
            }
        }
    }
}

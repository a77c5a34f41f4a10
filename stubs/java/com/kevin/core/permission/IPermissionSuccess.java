// Stand-in for the maker's core library (com.kevin.core, not served): called when every asked permission is granted.
package com.kevin.core.permission;

public interface IPermissionSuccess {
    void onSuccess();
}

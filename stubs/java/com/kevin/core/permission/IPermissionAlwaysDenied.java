// Stand-in for the maker's core library (com.kevin.core, not served): called when a permission is denied for good; true means handled.
package com.kevin.core.permission;

public interface IPermissionAlwaysDenied {
    boolean onAlwaysDenied();
}

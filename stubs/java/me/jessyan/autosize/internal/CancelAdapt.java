// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served): marks an activity whose sizes are left unadapted.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}

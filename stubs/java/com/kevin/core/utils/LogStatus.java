// Stand-in for the maker's core library (com.kevin.core, not served): the outcome recorded for a logged step.
package com.kevin.core.utils;

public enum LogStatus {
    SUCCESS,
    FAILED
}

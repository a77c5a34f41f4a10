// Stand-in for the maker's common library (com.innotech.deercommon, not served): the fields every server answer has.
package com.innotech.deercommon.bean.base;

public class BaseResponse {
    public int code;
    public String message;
}

// Stand-in for the maker's core library (com.kevin.core, not served): an error answer of the server.
package com.kevin.core.http.net.exception;

public class RestException extends RuntimeException {
    private final int code;

    public RestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

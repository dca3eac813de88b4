/*
 * A checked exception that carries an integer error category, an optional message and an optional
 * attached object. The shorter constructors pass null for the parts they omit.
 */
package com.baidu.music.common.exception;

public final class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int SERVER_ERROR = 1;
    public static final int CLIENT_ERROR = 3;
    public static final int NETWORK_ERROR = 5;
    public static final int ILLEGAL_ARGUMENT = 7;
    public static final int UNAUTHORIZED = 9;
    public static final int ILLEGAL_DATA = 11;

    /**
     * Meant to be compared against the constants above; these fields are final and public, not
     * exposed through getters.
     */
    public final int errorCode;

    public final String errorMessage;

    public final Object object;

    public RequestException(int errorCode) {
        this(errorCode, null, null);
    }

    public RequestException(int errorCode, String errorMsg) {
        this(errorCode, errorMsg, null);
    }

    public RequestException(int errorCode, String errorMsg, Object obj) {
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
        this.object = obj;
    }
}

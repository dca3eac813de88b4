/*
 * Exception for music service failures. Each constructor only forwards its message and cause to
 * AppException.
 */
package com.baidu.music.common.audio.exception;

import com.baidu.music.common.exception.AppException;

public class MusicServiceException extends AppException {

    /**
     * Fixed serialization version for this subclass.
     */
    private static final long serialVersionUID = 1L;

    public MusicServiceException() {
        super();
    }

    public MusicServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MusicServiceException(String detailMessage) {
        super(detailMessage);
    }

    public MusicServiceException(Throwable throwable) {
        super(throwable);
    }

}

/*
 * A checked Throwable subclass for running out of disk space; it carries only an optional message
 * and cause.
 */
package com.cyvitix.otakucamera.installer;

public class OutOfDiskSpaceException extends Throwable {
    private static final long serialVersionUID = 8599313553961223609L;

    public OutOfDiskSpaceException() {
    }

    public OutOfDiskSpaceException(final String msg, final Throwable e) {
        super(msg, e);
    }

    public OutOfDiskSpaceException(final Throwable e) {
        super(e);
    }
}

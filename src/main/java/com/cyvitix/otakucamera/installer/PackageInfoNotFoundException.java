/*
 * A checked Throwable subclass with no message, fields or constructors of its own.
 */
package com.cyvitix.otakucamera.installer;

public class PackageInfoNotFoundException extends Throwable {
    private static final long serialVersionUID = 4126028049720203789L;
}

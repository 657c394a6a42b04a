/*
 * Immutable record of one frame, fixed at construction: its package, its name, its file path and
 * its colour flag.
 */
package com.cyvitix.otakucamera.model;

/**
 * One frame of a package: its PNG file in private storage (null for "no frame").
 */
public class FrameInformation {
    private final String packageName;
    private final String frameName;
    private final String path;
    private final boolean color;

    /**
     * lang is taken but not stored.
     */
    public FrameInformation(String packageName, String frameName, String path, String lang, boolean isColor) {
        this.packageName = packageName;
        this.frameName = frameName;
        this.path = path;
        // isColor is kept as the caller passes it; nothing here reads it from the image.
        this.color = isColor;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getPath() {
        return path;
    }

    public boolean isColor() {
        return color;
    }
}

package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's MIME types (see Matisse): the two kinds of media this app picks.
 */
public enum MimeType {
    /**
     * Matisse lists each format; this stub uses wildcards.
     */
    IMAGE("image/*"),
    VIDEO("video/*");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}

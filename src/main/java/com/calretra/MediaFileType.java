/*
 * Decides whether a path names an image by the text after its last dot, ignoring case, so
 * "a/B.JPG" passes and a path with no dot fails.
 */
package com.calretra;

import java.util.Arrays;
import java.util.List;

/**
 * 按扩展名判断文件类型
 */
public class MediaFileType {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static boolean isImageFileType(String path) {
        int dot = path.lastIndexOf('.');
        return dot >= 0 && IMAGE_TYPES.contains(path.substring(dot + 1).toLowerCase());
    }
}

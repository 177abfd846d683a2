// Stands in for the kbeanie image-chooser library's ChosenImage: the app's copy of a chosen image
// and its small thumbnail, both local file paths.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}

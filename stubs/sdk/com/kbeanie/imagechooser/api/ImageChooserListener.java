// Stands in for the kbeanie image-chooser library's ImageChooserListener: told of the image that
// ImageChooserManager.submit() made files of, or of why it could not.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}

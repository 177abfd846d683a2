// Stands in for the kbeanie image-chooser library's ChooserType: the two chooser types the app uses,
// which are also the request codes of the gallery and camera intents.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}

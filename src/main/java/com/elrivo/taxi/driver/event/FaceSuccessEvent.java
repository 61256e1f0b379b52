package com.elrivo.taxi.driver.event;

/**
 * Posted when the face photo has been taken; path is the photo file.
 */
public class FaceSuccessEvent {
    public String path;

    public FaceSuccessEvent(String path) {
        this.path = path;
    }
}

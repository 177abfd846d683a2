// Stand-in for LeanCloud's AVException, written from the app's callers (only getMessage is read).
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}

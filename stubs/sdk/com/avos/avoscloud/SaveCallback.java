// Stand-in for LeanCloud's SaveCallback, written from the app's callers.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}

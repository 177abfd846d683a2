// Stand-in for LeanCloud's GetCallback, written from the app's callers.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}

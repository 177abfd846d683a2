// Stand-in for LeanCloud's AVInstallation (this device's "_Installation" row), written from the
// app's callers. The row is saved when first asked for, so a query by its id finds it.
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    private static AVInstallation current;

    private AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
            current.save();
        }
        return current;
    }
}

/*
 * getInstance creates a SharedInstance on first call, stores it in the static field and returns
 * it, synchronized on the class.
 */
package com.ralronia.aegis.core.instance;

public class SharedInstance {

    public static SharedInstance instance;

    public SharedInstance() {

    }

    public static synchronized SharedInstance getInstance() {
        if (SharedInstance.instance == null) {
            SharedInstance.instance = new SharedInstance();
        }
        return SharedInstance.instance;
    }
}

// Stand-in for Firebase Dynamic Links.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    /**
     * New each call, unlike the real singleton.
     */
    public static FirebaseDynamicLinks getInstance() {
        return new FirebaseDynamicLinks();
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}

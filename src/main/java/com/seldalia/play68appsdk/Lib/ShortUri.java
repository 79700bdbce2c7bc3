/*
 * Shortens a long link into a Firebase Dynamic Link and hands the result to a caller-supplied
 * callback. The constructor stores the activity, domain prefix and callback. getShortUri then
 * either answers at once with the long link or starts an asynchronous build. Each completed path
 * passes a string to the callback, and the long link is the fallback.
 */
package com.seldalia.play68appsdk.Lib;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ShortUri {
    public interface Callback{
        void onComplete(String shortLink);
    }
    private Activity mActivity;
    private String uriPrefix;
    private Callback mCallback;
    public ShortUri(Activity activity,String uriPrefix,Callback callback) {
        this.mActivity = activity;
        this.uriPrefix = uriPrefix;
        mCallback = callback;
    }
    public void getShortUri(final String longUri) {
        // A null or empty prefix turns shortening off, so the callback fires synchronously on the
        // calling thread with the link unchanged.
        if(uriPrefix==null||uriPrefix.equals("")) {
            mCallback.onComplete(longUri);
            return;
        }
        // Registering the listener with mActivity makes it activity-scoped, so it is removed if
        // that activity stops first and no callback is made.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink( Uri.parse(longUri) ).setDomainUriPrefix( uriPrefix ).buildShortDynamicLink().addOnCompleteListener(mActivity, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                String shortLink = null;
                if (task.isSuccessful()) {
                    ShortDynamicLink shortDynamicLink = task.getResult();
                    if (shortDynamicLink != null) {
                        shortLink = shortDynamicLink.getShortLink().toString();
                    }

                } else {
                    if (task.getException() != null) {
                        Util.error(task.getException().getLocalizedMessage());
                    } else {
                        Util.error("unknown error");
                    }
                }
                // fall back to the long link when shortening failed
                if(shortLink!=null) {
                    mCallback.onComplete(shortLink);
                } else {
                    mCallback.onComplete(longUri);
                }

            }
        });

    }
}

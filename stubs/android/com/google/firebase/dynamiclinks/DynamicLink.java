// Stand-in for Firebase Dynamic Links: shortens on the device to prefix + "/" + a base-36 code.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * The task is already complete here; the real one finishes after a Firebase request.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || link.getScheme() == null) {
                return Tasks.forException(new IllegalArgumentException("no scheme: " + link));
            }
            final Uri shortLink = Uri.parse(domainUriPrefix + "/" + Long.toString(link.toString().hashCode() & 0xffffffffL, 36));
            return Tasks.forResult(() -> shortLink);
        }
    }
}

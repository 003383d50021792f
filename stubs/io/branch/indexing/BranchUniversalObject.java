// Stand-in for io.branch.indexing.BranchUniversalObject (Branch SDK: served, but its events go to Branch's
// servers): a content item (the purchased product) attached to a Branch event.
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

public class BranchUniversalObject {

    private String canonicalIdentifier;
    private String title;
    private ContentMetadata contentMetadata;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata contentMetadata) {
        this.contentMetadata = contentMetadata;
        return this;
    }

    @Override
    public String toString() {
        return "{id=" + canonicalIdentifier + ", title=" + title + ", metadata=" + contentMetadata + "}";
    }
}

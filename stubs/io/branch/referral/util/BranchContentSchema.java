// Stand-in for io.branch.referral.util.BranchContentSchema (Branch SDK: served, but its events go to Branch's
// servers): the content schema the app puts on purchased products.
package io.branch.referral.util;

public enum BranchContentSchema {
    COMMERCE_PRODUCT
}

// Stand-in for io.branch.referral.util.BRANCH_STANDARD_EVENT (Branch SDK: served, but its events go to
// Branch's servers): the standard event names the app logs.
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    COMPLETE_REGISTRATION,
    COMPLETE_TUTORIAL,
    PURCHASE
}

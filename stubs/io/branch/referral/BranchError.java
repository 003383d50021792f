// Stand-in for io.branch.referral.BranchError (Branch SDK: served, but its sessions and links need Branch's
// servers, which can't be had here): the error a session listener may receive; the app reads its message.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

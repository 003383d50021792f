// Stand-in for com.facebook.FacebookException (Facebook SDK: served, but replaced here with the rest of the
// SDK stand-in): the error a FacebookCallback receives.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

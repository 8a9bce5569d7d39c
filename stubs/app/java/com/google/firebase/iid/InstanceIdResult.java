package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (the push service's library cannot be had here):
 * only the token that the app reads.
 */
public interface InstanceIdResult {
    String getToken();
}

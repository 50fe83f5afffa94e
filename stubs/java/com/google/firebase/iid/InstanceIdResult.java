/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, 20.x API): the result of
 * FirebaseInstanceId.getInstanceId(); the token is the ID this install made once and kept.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

/*
 * Extends FirebaseInstanceIdService without overrides, keeping inherited behavior.
 */
package com.valvivo.broken_screen_prank.firebasepush;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}

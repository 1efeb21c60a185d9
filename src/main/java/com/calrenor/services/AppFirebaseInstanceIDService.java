/*
 * Declares a Firebase instance-ID service subclass that adds no behavior of its own.
 */
package com.calrenor.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService{

}

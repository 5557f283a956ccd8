/*
 * Stand-in for Firebase Realtime Database's entry class (com.google.firebase.database.FirebaseDatabase),
 * which no registry serves. The app only declares a field of this type and never calls it.
 */
package com.google.firebase.database;

/**
 * This class has no members, unlike Firebase's class.
 */
public class FirebaseDatabase {
}

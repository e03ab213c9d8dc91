// Stands in for com.google.firebase.firestore.IgnoreExtraProperties of Cloud Firestore. The
// replacement mapper always ignores document fields a class has no property for.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}

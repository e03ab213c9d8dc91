// Stands in for com.google.firebase.firestore.DocumentId of Cloud Firestore (not served by any
// registry): marks the property that receives the document id on read and is left out on write.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DocumentId {
}

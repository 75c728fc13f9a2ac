// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties. The replacement's DataSnapshot
// always skips JSON fields that the model does not declare, so this only marks the model.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}

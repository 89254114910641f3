/*
 * Stand-in for afinal's @Id (net.tsz.afinal.annotation.sqlite.Id), repackaged under
 * net.zl.tsz.afinal as the competition SDK imports it: marks an entity's integer primary key.
 */
package net.zl.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}

/*
 * Stand-in for afinal's @Property (net.tsz.afinal.annotation.sqlite.Property), repackaged under
 * net.zl.tsz.afinal as the competition SDK imports it: marks a field stored in a column of its
 * own name. FinalDb stores every other instance field too, as afinal does.
 */
package net.zl.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
}

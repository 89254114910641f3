/*
 * Stand-in for afinal's @Table (net.tsz.afinal.annotation.sqlite.Table), repackaged under
 * net.zl.tsz.afinal as the competition SDK imports it: names an entity's table.
 */
package net.zl.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}

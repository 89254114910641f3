/* Stand-in for the Facebook SDK 3.x GraphUser (com.facebook.model): the user of /me. */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}

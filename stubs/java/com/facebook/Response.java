/* Stand-in for the Facebook SDK 3.x Response (com.facebook): the answer of a Graph request; the stand-in's carries nothing. */
package com.facebook;

public class Response {
}

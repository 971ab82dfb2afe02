/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvatra.hx.workplan;

public class aaa {
}

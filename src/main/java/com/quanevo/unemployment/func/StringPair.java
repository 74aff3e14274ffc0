/*
 * Mutable holder of two strings in public fields; both start null.
 */
package com.quanevo.unemployment.func;

public class StringPair {
    public String first;
    public String second;
}

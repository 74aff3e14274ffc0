/*
 * Mutable holder of three strings in public fields; all start null.
 */
package com.quanevo.unemployment.func;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}

/*
 * Holds a log priority and tag as two public mutable strings.
 */
package com.pelsavio.directpass.logger;

public class DebugObject {
    public String Priority;
    public String Tag;
}

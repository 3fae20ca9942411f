// Stand-in for the JXcore engine's registration interface (the engine is not available here).
package org.capriza.jxcore;

/** A set of Java methods to make callable from the engine's scripts. */
public interface JXFunctions {
    void registerFunction();
}

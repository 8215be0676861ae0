/*
 * Declares an empty public class that has no fields and no methods.
 */
package app.callsite;

public class CallSiteBridge2 {
}

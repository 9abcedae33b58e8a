/*
 * Stand-in for Fabric's Kit (the Fabric SDK is not served by any registry here): the base type
 * that Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

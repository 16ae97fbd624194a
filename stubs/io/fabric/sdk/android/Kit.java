// Stand-in for Fabric's Kit: a part of an SDK that Fabric sets up.
package io.fabric.sdk.android;

public abstract class Kit {
}

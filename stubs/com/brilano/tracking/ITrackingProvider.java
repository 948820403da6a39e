// Stand-in for the platform SDK's tracking provider interface (com.brilano.tracking.ITrackingProvider).
package com.brilano.tracking;

public interface ITrackingProvider {
    /**
     * Called from TortaNix.onCreate; the provider starts its session.
     */
    void onCreate();

    /**
     * The attribution id, or null before onCreate.
     */
    String getAdid();
}

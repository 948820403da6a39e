// Stands in for the push SDK's IMessageContext: what the app tells the push SDK about itself.
package com.ss.android.pushmanager;

public interface IMessageContext {

    /** The app id on the push server. */
    int getAid();
}

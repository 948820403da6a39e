// Stands in for the push SDK's MessageContextHolder: holds the IMessageContext the app set.
package com.ss.android.pushmanager.app;

import com.ss.android.pushmanager.IMessageContext;

public class MessageContextHolder {

    private static final MessageContextHolder INSTANCE = new MessageContextHolder();

    private volatile IMessageContext messageContext;

    public static MessageContextHolder getInstance() {
        return INSTANCE;
    }

    public void setMessageContext(IMessageContext messageContext) {
        this.messageContext = messageContext;
    }

    /** The context the app set, or null before it set one. */
    public IMessageContext getMessageContext() {
        return messageContext;
    }
}

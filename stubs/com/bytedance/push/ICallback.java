// Stands in for the push SDK's ICallback (com.bytedance.push): the result callback of a push call.
package com.bytedance.push;

public interface ICallback {

    /**
     * @param code 0 on success, otherwise the error code
     * @param message the error message, or "" on success
     */
    void onMessage(int code, String message);
}

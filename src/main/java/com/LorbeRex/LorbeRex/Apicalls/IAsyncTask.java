/*
 * Callback that network tasks use to report a result or a cancellation.
 */
package com.LorbeRex.LorbeRex.Apicalls;

public interface IAsyncTask {
    void onTaskCompleted(Object response);
    void  cancelSwipe();
}

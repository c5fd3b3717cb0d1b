// Stand-in for the Facebook Android SDK 3 (no network): runs requests against the in-memory Graph.
package com.facebook;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    /** Answers each request at once; the callbacks are posted on the main looper. */
    public RequestAsyncTask execute() {
        for (Request request : requests) {
            request.run();
        }
        return this;
    }
}

/*
 * Outcome of a post: HTTP 200 gives the body; other statuses, or -1 on an exception, fail.
 */
package com.bravitor.common.util.http;

public interface HttpResponseListener {

    void onSuccess(String content);

    void onFail(int statusCode, String error);
}

/*
 * Answer of a YdTool request: code 1 with content, otherwise code 0.
 */
package com.bravitor.common.listener;

public interface OnResultListener {

    void onResult(int code, String result);
}

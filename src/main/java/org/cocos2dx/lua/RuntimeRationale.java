/*
 * Implements the permission library's Rationale callback. It turns the requested permissions into
 * readable names, one per line, and inserts them into a string resource message. That message
 * appears in an alert that cannot be cancelled. Confirm resumes the request through
 * executor.execute() and cancel stops it through executor.cancel(), so the executor gets an
 * answer.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.caohua.tfzhs.vivo.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * <p>Used to request permission.</p>
 */
public final class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {

        // An empty permission list just gives an empty name block in the message.
        String permissionText = TextUtils.join("\n", Permission.transformText(context, permissions));
        String message = context.getString(R.string.message_permission_rationale, permissionText);

        new AlertDialog.Builder(context).setCancelable(false).setTitle("tips").setMessage(message)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.execute();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.cancel();
            }
        }).show();
    }
}

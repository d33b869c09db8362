/*
 * Builds a consent dialog that the back key and outside touches cannot close, and shows it from
 * its own constructor. The layout depends on orientation. In landscape, the heights of the content
 * container and the protocol text are capped, usually in a posted task so the decor view height is
 * known. initView finds two phrases inside the checkbox label and gives each blue color, a 14dp
 * size and a clickable span. It also wires the refuse and agree buttons. Every user action,
 * including back, only reaches the OnClickListener given through setOnClickListener.
 */
package com.bravitor.user.common;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravitor.common.util.ResUtils;

/**
 * 隐私协议弹窗
 */
public class PrivacyDialog extends Dialog {

    /**
     * The dialog never dismisses itself; onAgree gets the checkbox state, and the listener decides
     * whether to dismiss.
     */
    public interface OnClickListener {
        /**
         * 同意并继续
         * @param isCheck 是否已经勾选
         */
        void onAgree(boolean isCheck);

        /**
         * 拒绝
         */
        void onRefuse();

        /**
         * 用户协议
         */
        void onProtocol();

        /**
         * 隐私协议
         */
        void onPrivacy();

        /**
         * 按下返回键
         */
        void onBackPressed();
    }

    /**
     * Stays null until setOnClickListener; every handler checks it, so taps before then do
     * nothing.
     */
    private OnClickListener onClickListener = null;

    public PrivacyDialog(final Context context) {
        super(context, ResUtils.getStyle("skyprivacy_PrivacyThemeDialog"));
        Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = configuration.orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(ResUtils.getLayout("skyprivacy_dialog_privacy_port"));
        } else {
            setContentView(ResUtils.getLayout("skyprivacy_dialog_privacy_land"));
            // With no decor view the heights are set at once from display metrics; otherwise they
            // are posted to run after layout, when getHeight() returns a real size.
            if (getWindow() == null || getWindow().getDecorView() == null) {
                setDialogHeightConstraint(false, context);
            } else {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        setDialogHeightConstraint(true, context);
                    }
                });
            }
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(ResUtils.getDrawable("skyprivacy_transparent_bg"));
        // The dialog is visible as soon as it is built, so callers set the listener after
        // construction.
        show();
        initView(context);
    }

    /**
     * hasWindow only affects the log line; both paths apply the same caps.
     */
    private void setDialogHeightConstraint(boolean hasWindow, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Log.d("YD", String.format("has window decor view(%s)", hasWindow));

        View dialogContentView = findViewById(ResUtils.getId("dialog_content_layout"));
        if (dialogContentView != null) {
            ViewGroup.LayoutParams params = dialogContentView.getLayoutParams();
            // The container gets 92% of the available height but no more than 370dp; the protocol
            // text gets 40%, capped at 200dp.
            params.height = calcHeight(displayMetrics, 0.92f, 370.0f);
            dialogContentView.setLayoutParams(params);
        }

        View contentView = findViewById(ResUtils.getId("skyprivacy_tv_protocol_main"));
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = calcHeight(displayMetrics, 0.4f, 200.0f);
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Takes a percentage of the decor view height, or of the screen height while the decor still
     * measures 0, and caps it at maxDpValue converted to pixels. Example at density 2.0 with decor
     * 1000px and 0.92: 920 versus 740 gives 740; with decor 600px it gives 552.
     */
    private int calcHeight(DisplayMetrics displayMetrics, float percentage, float maxDpValue) {
        float maxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxDpValue, displayMetrics);
        int decorHeight = 0;
        if (getWindow() != null && getWindow().getDecorView() != null) {
            decorHeight = getWindow().getDecorView().getHeight();
        }
        int screenHeight = decorHeight == 0 ? displayMetrics.heightPixels : decorHeight;
        float realHeight = screenHeight * percentage;
        // The cast truncates toward zero, so 552.9 becomes 552.
        int targetHeight = (int) Math.min(realHeight, maxValue);
        Log.d("YD", String.format("使用高度(%s - %s -> %s)", realHeight, maxValue, targetHeight));
        return targetHeight;
    }

    private void initView(Context context) {
        int skyBlue = ResUtils.getColor("skyprivacy_colorBlue");

        // 协议内容
        TextView tvProtocolMain = findViewById(ResUtils.getId("skyprivacy_tv_protocol_main"));

        // 设置协议内容可滚动
        tvProtocolMain.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 是否同意的复选框
        final CheckBox cbProtocol = findViewById(ResUtils.getId("skyprivacy_cb_protocol"));

        // 协议check复选框的content
        TextView tvProtocolCheckbox = findViewById(ResUtils.getId("skyprivacy_tv_protocol_checkbox"));

        // 拒绝按钮
        TextView btnRefuse = findViewById(ResUtils.getId("skyprivacy_btn_refuse"));

        // 同意按钮
        TextView btnAgree = findViewById(ResUtils.getId("skyprivacy_btn_agree"));

        // 给协议名称设置颜色和字号

        String checkboxContent = context.getResources()
                .getString(ResUtils.getString("skyprivacy_protocol_checkbox_content"));
        String protocolTips = context.getResources().getString(ResUtils.getString("skyprivacy_privacy_tips_key1"));
        String privacyTips = context.getResources().getString(ResUtils.getString("skyprivacy_privacy_tips_key2"));

        // Each phrase's span covers [position, position + length) of the label text.
        int protocolPosition = checkboxContent.indexOf(protocolTips);
        int privacyPosition = checkboxContent.indexOf(privacyTips);

        SpannableString ss = new SpannableString(checkboxContent);

        ForegroundColorSpan protocolBlueSpan = new ForegroundColorSpan(context.getResources().getColor(skyBlue));
        // EXCLUSIVE_INCLUSIVE means text inserted right after a phrase joins its span, while text
        // inserted before it does not.
        ss.setSpan(protocolBlueSpan, protocolPosition, protocolTips.length() + protocolPosition,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan privacyBlueSpan = new ForegroundColorSpan(context.getResources().getColor(skyBlue));
        ss.setSpan(privacyBlueSpan, privacyPosition, privacyTips.length() + privacyPosition,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 14 a dp value, so the phrase size follows screen density.
        AbsoluteSizeSpan protocolSizeSpan = new AbsoluteSizeSpan(14, true);
        ss.setSpan(protocolSizeSpan, protocolPosition, protocolTips.length() + protocolPosition,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan privacySizeSpan = new AbsoluteSizeSpan(14, true);
        ss.setSpan(privacySizeSpan, privacyPosition, privacyTips.length() + privacyPosition,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 协议名称可点击，不显示下划线
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onProtocol();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super skips the default link color and underline, so the blue
                // ForegroundColorSpan stays visible.
                ds.setUnderlineText(false);
            }
        }, protocolPosition, protocolTips.length() + protocolPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyPosition, privacyTips.length() + privacyPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 解决点击高亮体验问题
        tvProtocolCheckbox.setHighlightColor(Color.TRANSPARENT);
        // Taps on ClickableSpans only reach onClick when the TextView uses LinkMovementMethod.
        tvProtocolCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolCheckbox.setText(ss);

        // 拒绝按钮
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onRefuse();
            }
        });

        // 同意按钮
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state goes to the listener unchanged; whether a tick is required is
                // the listener's decision.
                if (onClickListener != null)
                    onClickListener.onAgree(cbProtocol.isChecked());

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the dialog and only notifies the
        // listener.
        if (onClickListener != null) onClickListener.onBackPressed();
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }
}

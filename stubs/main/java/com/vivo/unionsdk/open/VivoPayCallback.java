/* Stand-in for the vivo union SDK's payment callback (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {

    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}

/* Stand-in for the vivo union SDK's payment result (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public class OrderResultInfo {

    private final String cpOrderNumber;
    private final String orderAmount;
    private final boolean paid;

    OrderResultInfo(String cpOrderNumber, String orderAmount, boolean paid) {
        this.cpOrderNumber = cpOrderNumber;
        this.orderAmount = orderAmount;
        this.paid = paid;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", orderAmount=" + orderAmount
                + ", paid=" + paid + "}";
    }
}

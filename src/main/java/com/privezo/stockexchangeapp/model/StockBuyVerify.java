/*
 * Holds the outcome of a buy check: a success flag with its failure message, plus flags for
 * closing the H5 page, opening a position, showing a risk prompt and using an experience coupon.
 */
package com.privezo.stockexchangeapp.model;

public class StockBuyVerify {
    private Boolean success = true; // 确认是否可以买入 true:可以 false:不可以
    private String message = ""; // 验证失败的提示消息
    private Boolean isCloseBack = false; // 是否关闭H5
    private Boolean isOpen = true; // 是否开仓
    private Boolean isRisk = false; // 是否风险提示
    private Boolean isCouponValid = true; // 是否可使用体验金券


    public StockBuyVerify( ) {

    }

    /**
     * Overrides only success; every other field keeps its declared default, so an empty message
     * and isOpen true remain even when success is false.
     */
    public StockBuyVerify(Boolean success) {
        this.success = success;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean open) {
        isOpen = open;
    }

    public Boolean getIsRisk() {
        return isRisk;
    }

    public void setIsRisk(Boolean risk) {
        isRisk = risk;
    }

    public Boolean getIsCouponValid() {
        return isCouponValid;
    }

    public void setIsCouponValid(Boolean couponValid) {
        isCouponValid = couponValid;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getIsCloseBack() {
        return isCloseBack;
    }

    public void setIsCloseBack(Boolean closeBack) {
        isCloseBack = closeBack;
    }
}

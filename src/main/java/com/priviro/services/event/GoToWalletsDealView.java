/*
 * Carries two flags, buyDeal and showToast, plus an amount kept as a String; all three are public.
 */
package com.priviro.services.event;

public class GoToWalletsDealView {
    public boolean buyDeal;
    public boolean showToast;
    public String amount;
    public GoToWalletsDealView(boolean buyDeal,boolean showToast,String amount){
        this.buyDeal = buyDeal;
        this.showToast = showToast;
        this.amount = amount;
    }

}

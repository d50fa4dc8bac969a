/*
 * Holder for one product line's commission settings, with order_commission and
 * order_commission_rate as ints, trial_commission as a String and use_rate as a flag. Only the
 * full constructor exists, so every value must be passed.
 */
package cn.com.dalretix.forland.Model;

public class CommisionRateBean {

    public int product_line_id;
    public int order_commission;
    public String trial_commission;
    public boolean use_rate;
    public int order_commission_rate;

    public CommisionRateBean(int product_line_id, int order_commission, String trial_commission, boolean use_rate, int order_commission_rate) {
        this.product_line_id = product_line_id;
        this.order_commission = order_commission;
        this.trial_commission = trial_commission;
        this.use_rate = use_rate;
        this.order_commission_rate = order_commission_rate;
    }
}

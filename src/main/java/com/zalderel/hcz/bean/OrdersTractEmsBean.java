/*
 * Holds one entry of the exp_info list in OrdersTractBean, pairing a ymd string with a status_desc
 * string and parsing neither.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

public class OrdersTractEmsBean implements Serializable {

	private static final long serialVersionUID = 8831013469527111914L;

    private String ymd;
    private String status_desc;

    public String getYmd() {
        return ymd;
    }

    public void setYmd(String ymd) {
        this.ymd = ymd;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }
}

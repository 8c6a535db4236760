/*
 * Declares no fields, so an instance carries nothing beyond its type.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 会员的默认地址（services/address/getDefByUserId 的返回）
 */
public class DestiArrayBean implements Serializable {

	private static final long serialVersionUID = -1872082665712176084L;
}

/*
 * Holds one order as a serializable bean: order id, numeric id, product id, price as a string, pay
 * type and count. toString prints each field in brackets.
 */
package com.platform.main.sdk.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	private static final long serialVersionUID = 1L;

	private String orderId;
	private int id;
	private String productId;
	private String productPrice;
	private String payType;
	private int count;

	@Override
	public String toString() {
		// Fields print in the order id, count, orderId, payType, productId, productPrice. Unset
		// strings print as "null", e.g. "[0][0][null][null][null][null]" for a new bean.
		String o = "[" + getId() + "]";
		o = o+"[" + getCount() + "]";
		o = o+"[" + getOrderId() + "]";
		o = o+"[" + getPayType() + "]";
		o = o+"[" + getProductId() + "]";
		o = o+"[" + getProductPrice() + "]";
		return o;
	}

}

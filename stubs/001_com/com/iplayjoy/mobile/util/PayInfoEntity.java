/* Stand-in for the pay utility (a billing SDK, not rebuilt): what an order is for. */
package com.iplayjoy.mobile.util;

public class PayInfoEntity {
	double pay_money;
	double pay_virtual_currency;
	String item_Id;

	public void setPay_money(double pay_money) {
		this.pay_money = pay_money;
	}

	public void setPay_virtual_currency(double pay_virtual_currency) {
		this.pay_virtual_currency = pay_virtual_currency;
	}

	public void setItem_Id(String item_Id) {
		this.item_Id = item_Id;
	}
}

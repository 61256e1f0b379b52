/*
 * Maps numeric order-type and order-status codes onto fixed Chinese labels in a TextView. A code
 * with no matching case leaves the view's current text unchanged.
 */
package com.elrivo.taxi.driver.utils;

import android.widget.TextView;

public class StatusUtil {

	public static void setOrderType(TextView tvOrderType, int orderType) {
		switch (orderType) {
		case 1:
			tvOrderType.setText("快车");
			break;

		case 2:
			tvOrderType.setText("专车");
			break;

		case 3:
			tvOrderType.setText("出租车");
			break;
		}
	}

	/**
	 * Status codes 0 and 8 set the same label, and there is no case for 10.
	 */
	public static void setStatus(TextView tvStatus, int status) {
		switch (status) {
		case 0:
			tvStatus.setText("已取消");
			break;

		case 1:
			tvStatus.setText("待接单");
			break;

		case 2:
			tvStatus.setText("已接单");
			break;

		case 3:
			tvStatus.setText("已接客");
			break;

		case 4:
			tvStatus.setText("已到起点");
			break;

		case 5:
			tvStatus.setText("待支付");
			break;

		case 6:
			tvStatus.setText("已支付");
			break;

		case 7:
			tvStatus.setText("已评价");
			break;

		case 8:
			tvStatus.setText("已取消");
			break;

		case 9:
			tvStatus.setText("线上支付");
			break;

		case 11:
			tvStatus.setText("已到终点");
			break;

		case 12:
			tvStatus.setText("预约等待");
			break;
		}
	}
}

/*
 * Data object holding the nine values of a mobile pay order.
 */
package com.dalretra.mdm.model;

/**
 * 移动支付订单：PayServer.order 的九个参数，由 UPPayCallback.chinaMobilePay 的九个参数依次填入
 */
public class MMPayVO {
	public String channelID;
	public String contentCode;
	public String contentType;
	public String seriesType;
	public String definition;
	public String productId;
	public String way;
	public String pageNum;
	public String pageSize;

	public MMPayVO(String orderInfo, String orderDesc, String totalPrice, String name, String productId,
			String pkgName, String ejay, String paycode, String imsi) {
		// Parameters fill the fields in declaration order, except that productId and pkgName swap
		// places. For example, orderInfo goes to channelID, totalPrice to contentType, and pkgName
		// to definition.
		this.channelID = orderInfo;
		this.contentCode = orderDesc;
		this.contentType = totalPrice;
		this.seriesType = name;
		this.productId = productId;
		this.definition = pkgName;
		this.way = ejay;
		this.pageNum = paycode;
		this.pageSize = imsi;
	}
}

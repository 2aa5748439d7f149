/*
 * Declares three setup hooks: view creation, data loading, listener wiring.
 */
package com.belredor.deliverydriver.ui.order.adapter;

public interface Init {

	public void initViews();
	
	public void initData();
	
	public void setListener();
}

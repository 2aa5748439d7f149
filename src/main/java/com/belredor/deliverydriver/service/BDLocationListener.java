/*
 * Callback interface that receives a Baidu BDLocation whenever a location arrives.
 */
package com.belredor.deliverydriver.service;

import com.baidu.location.BDLocation;

public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);
}

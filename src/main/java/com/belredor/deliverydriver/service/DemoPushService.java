package com.belredor.deliverydriver.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，PushManager.initialize 时交给推送 SDK。
 */
public class DemoPushService extends PushService {
}

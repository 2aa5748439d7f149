/*
 * Holds an integer tag and a returned string, both public fields set by the constructor.
 */
package com.belredor.deliverydriver.http.entryhandler;

public class HttpResult {
    /**
     * tag
     */
    public int which;

    /**
     * 返回值
     */
    public String baseJson;

    /**
     * 创建一个实例
     *
     * @param which
     * @param baseJson
     */
    public HttpResult(int which, String baseJson) {
        this.which = which;
        this.baseJson = baseJson;
    }
}

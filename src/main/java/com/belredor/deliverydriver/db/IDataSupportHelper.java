/*
 * Generic set of query, insert, delete and update operations, each keyed by a string, for one
 * model type.
 */
package com.belredor.deliverydriver.db;

import java.util.List;

public interface IDataSupportHelper<T> {
    //查
    List<T> getAllPushNum();

    T getPushNumInfo(String sign);

    //增
    void insertPushNum(T detail);

    //删
    void deletePushNum(T detail);

    void deleteAllPushNum();

    //改
    void updatePushNum(T newMode);

    boolean isExist(String sign);
}

package org.renmenia.util;

import java.util.Hashtable;

/**
 * <p>
 * 不可实例化的静态对象(例如系统属性、全局变量),即它只有一个实体对象。
 * 并且在当前环境下可以使用,在环境改变(例如Java虚拟机被关闭),该对象不存在
 * </p>
 *
 */
public class StandObject {
    //保存对象的k-v
    private static Hashtable hashObj = new Hashtable();
    private StandObject() {
    }
    /**
     * 返回持久化对象数
     * @return int
     */
    public static int getSize() {
        return hashObj.size();
    }
    /**
     * 根据唯一标识得到持久化对象
     * @param objectIndex String
     * @return Object
     */
    public static Object get(String objectIndex) {
        try {
            // Hashtable rejects a null key with an exception, so a null index yields null here.
            Object retObject = hashObj.get(objectIndex);
            return retObject;
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * 保存对象至系统,并标注唯一标识
     * @param objectIndex String
     * @param obj Object
     */
    public static void put(String objectIndex, Object obj) {
        // Once the table is full, even replacing an existing key is refused. The call only prints
        // a message and returns.
        if (getSize() < 100001) {
            hashObj.put(objectIndex, obj);
        } else {
            System.out.println("持久化最多100000个对象");
        }
    }
    /**
     * 从系统中删除该对象
     * @param objectIndex String
     */
    public static void remove(String objectIndex) {
        hashObj.remove(objectIndex);
    }
/**
 * 清空系统所有持久化对象
 */
    public static void reset() {
        hashObj = new Hashtable();
    }

}

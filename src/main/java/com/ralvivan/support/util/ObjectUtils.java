package com.ralvivan.support.util;

/**
 * 对象检查
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * 检查对象不为空
     *
     * @return 传入的对象
     * @throws NullPointerException 对象为空
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}

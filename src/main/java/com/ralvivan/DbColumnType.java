package com.ralvivan;

/**
 * 列类型 (同 {@link DbType})
 */
public interface DbColumnType extends DbType {
}

package com.ralvivan;

/**
 * 列类型, 值为 ORMLite {@code DataType} 的名字
 */
public interface DbType {
    String STRING = "STRING";
    String ENUM_STRING = "ENUM_STRING";
    String INTEGER = "INTEGER";
    String BOOLEAN = "BOOLEAN";
}

package com.ralvivan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列, 由 {@link DbTableConfigs} 转成 ORMLite 的字段配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {
    /** 列名, 为空时用字段名 */
    String name() default "";

    /** ORMLite DataType 的名字 ({@link DbType}), 为空时按字段类型 */
    String type() default "";

    boolean nullable() default true;

    boolean indexed() default false;

    boolean unique() default false;
}

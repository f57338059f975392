package com.ralvivan;

import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把 {@link DbTable}/{@link DbColumn} 标注的实体登记为 ORMLite 的表配置
 */
final class DbTableConfigs {

    private DbTableConfigs() {
    }

    static void register(Class<?>... classes) {
        DatabaseType databaseType = new SqliteAndroidDatabaseType();
        List<DatabaseTableConfig<?>> configs = new ArrayList<>();
        try {
            for (Class<?> clz : classes) {
                configs.add(tableConfig(databaseType, clz));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        DaoManager.addCachedDatabaseConfigs(configs);
    }

    private static <T> DatabaseTableConfig<T> tableConfig(DatabaseType databaseType, Class<T> clz) throws SQLException {
        String tableName = clz.getAnnotation(DbTable.class).name();
        List<DatabaseFieldConfig> fields = new ArrayList<>();
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                DbColumn column = field.getAnnotation(DbColumn.class);
                if (field.getAnnotation(DatabaseField.class) != null) {
                    fields.add(DatabaseFieldConfig.fromField(databaseType, tableName, field));
                } else if (column != null) {
                    DatabaseFieldConfig config = new DatabaseFieldConfig(field.getName());
                    config.setColumnName(column.name().isEmpty() ? null : column.name());
                    if (!column.type().isEmpty()) {
                        config.setDataType(DataType.valueOf(column.type()));
                    }
                    config.setCanBeNull(column.nullable());
                    config.setIndex(column.indexed());
                    config.setUnique(column.unique());
                    if (field.getType().isAnnotationPresent(DbTable.class)) {
                        config.setForeign(true);
                        config.setForeignAutoRefresh(true);
                    }
                    fields.add(config);
                }
            }
        }
        return new DatabaseTableConfig<>(clz, tableName, fields);
    }
}

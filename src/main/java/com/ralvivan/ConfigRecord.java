package com.ralvivan;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base for stored config rows. The id is generated by the database on create. IS_FACTORY is stored
 * non-null and marks factory rows, defaulting to false.
 */
public abstract class ConfigRecord {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = IS_FACTORY, dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean factoryConfig = false;

	public static final String IS_FACTORY = "IS_FACTORY";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isFactoryConfig() {
		return factoryConfig;
	}

	public void setFactoryConfig(boolean factoryConfig) {
		this.factoryConfig = factoryConfig;
	}
}

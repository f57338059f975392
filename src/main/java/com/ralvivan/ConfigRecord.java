package com.ralvivan;

public abstract class ConfigRecord {

	@DatabaseField(g = true)
	public int id;

	@DatabaseField(a = IS_FACTORY, b = DataType.BOOLEAN, e = false)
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

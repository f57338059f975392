/*
 * ORMLite access to ItmsConfig rows keyed by Integer, taking the Dao from the dbHelper that
 * BaseDao provides.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.ItmsConfig;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class ItmsConfigDao extends BaseDao<ItmsConfig, Integer> {

	public ItmsConfigDao(Context context) {
		super(context);
	}

	@Override
	public Dao<ItmsConfig, Integer> getDao() throws SQLException {
		return dbHelper.getDao(ItmsConfig.class);
	}
}

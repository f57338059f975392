/*
 * ORMLite access to LoidAuthInfo rows keyed by Integer, taking the Dao from the dbHelper that
 * BaseDao provides.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class LoidAuthInfoDao extends BaseDao<LoidAuthInfo, Integer> {

	public LoidAuthInfoDao(Context context) {
		super(context);
	}

	@Override
	public Dao<LoidAuthInfo, Integer> getDao() throws SQLException {
		return dbHelper.getDao(LoidAuthInfo.class);
	}
}

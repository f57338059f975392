/*
 * ORMLite access to Wan rows keyed by Integer, taking the Dao from BaseDao's dbHelper.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class WanDao extends BaseDao<Wan, Integer> {

	public WanDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Wan, Integer> getDao() throws SQLException {
		return dbHelper.getDao(Wan.class);
	}
}

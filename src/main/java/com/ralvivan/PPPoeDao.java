/*
 * ORMLite access to Wan.PPPoE rows keyed by Integer, taking the Dao from BaseDao's dbHelper.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class PPPoeDao extends BaseDao<Wan.PPPoE, Integer> {

	public PPPoeDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Wan.PPPoE, Integer> getDao() throws SQLException {
		return dbHelper.getDao(Wan.PPPoE.class);
	}
}

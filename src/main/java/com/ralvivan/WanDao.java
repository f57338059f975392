package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

public final class WanDao extends BaseDao<Wan, Integer> {

	public WanDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Wan, Integer> getDao() throws SQLException {
		return helper.getDao(Wan.class);
	}
}

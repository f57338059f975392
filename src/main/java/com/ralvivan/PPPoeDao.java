package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

public final class PPPoeDao extends BaseDao<Wan.PPPoE, Integer> {

	public PPPoeDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Wan.PPPoE, Integer> getDao() throws SQLException {
		return helper.getDao(Wan.PPPoE.class);
	}
}

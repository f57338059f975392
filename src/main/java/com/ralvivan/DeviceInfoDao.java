/*
 * ORMLite access to DeviceInfo rows keyed by Integer, taking the Dao from the dbHelper that
 * BaseDao provides.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class DeviceInfoDao extends BaseDao<DeviceInfo, Integer> {

	public DeviceInfoDao(Context context) {
		super(context);
	}

	@Override
	public Dao<DeviceInfo, Integer> getDao() throws SQLException {
		return dbHelper.getDao(DeviceInfo.class);
	}
}

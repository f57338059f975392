package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.sql.SQLException;

public final class DeviceInfoDao extends BaseDao<DeviceInfo, Integer> {

	public DeviceInfoDao(Context context) {
		super(context);
	}

	@Override
	public Dao<DeviceInfo, Integer> getDao() throws SQLException {
		return helper.getDao(DeviceInfo.class);
	}
}

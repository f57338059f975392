/*
 * Generic data access over an ORMLite Dao. Subclasses supply getDao(), and every create, query,
 * delete, update and count method here goes through it. The constructor stores the Android context
 * and obtains the shared OnuConfigDatabase helper right away, because createAll reads that
 * helper's connection source directly. The query helpers build equality conditions joined by AND
 * from name/value arrays or maps, and can add ordering or range bounds. The find and
 * delete-by-field helpers reuse those queries and pick rows from the returned list.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The second type parameter is named Integer, so inside this class that name means the Dao id type
 * and no longer means java.lang.Integer.
 */
public abstract class BaseDao<T, Integer> {

	protected Context context;
	protected OnuConfigDatabase dbHelper;

	/**
	 * getHelper is called here so that dbHelper is already set before createAll, which uses the
	 * field and not the getter.
	 */
	public BaseDao(Context context) {
		this.context = context;
		getHelper();
	}

	/**
	 * 获取数据库帮助类
	 * 
	 * @return 数据库帮助类
	 */
	public OnuConfigDatabase getHelper() {
		// The helper is fetched from OpenHelperManager only on the first call and cached after
		// that, so later calls return the same instance.
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context,
					OnuConfigDatabase.class);
		}
		return dbHelper;
	}

	/**
	 * 获取数据库操作类对象
	 * 
	 * @return 返回数据库操作类对象
	 * @throws SQLException
	 *             如果创建对象过程中发生异常的话抛出异常
	 */
	public abstract Dao<T, Integer> getDao() throws SQLException;

	public int create(T t) throws SQLException {
		return getDao().create(t);
	}

	public void createAll(final Collection<T> ts) throws SQLException {
		// All inserts run in one transaction on the helper's connection source. An exception from
		// any create rolls back the rows inserted before it and is thrown to the caller.
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Void>() {
					public Void call() throws Exception {
						for (T t : ts) {
							// getDao is called again for each element and not hoisted, so each
							// insert uses whatever Dao the subclass returns at that moment.
							getDao().create(t);
						}
						return null;
					}
				});
	}

	/**
	 * invoked by the queryBy... and find... methods
	 */
	public List<T> queryPrepared(PreparedQuery<T> selectArg) throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.query(selectArg);
	}

	public List<T> queryByField(String attributeName, Object attributeValue)
			throws SQLException {
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		queryBuilder.where().eq(attributeName, attributeValue);
		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}

	/**
	 * Each name is paired with the value at the same index, and the resulting row list is in the
	 * order the database returns it.
	 */
	public List<T> queryByFields(String attributeName[],
			Object attributeValue[]) throws SQLException,
			InvalidParameterException {
		// Both arrays must have the same length; otherwise the call fails before any database work
		// is done.
		if (attributeName.length != attributeValue.length) {
			throw new InvalidParameterException("params size is not equal");
		}
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		Where<T, Integer> where = queryBuilder.where();
		for (int i = 0; i < attributeName.length; i++) {
			// The first condition is added bare and each later one is prefixed with and(). For
			// example, names {a, b} give a = ? AND b = ?.
			if (i == 0) {
				where.eq(attributeName[i], attributeValue[i]);
			} else {
				where.and().eq(attributeName[i], attributeValue[i]);
			}
		}
		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}

	public List<T> queryByFieldOrdered(String attributeName,
			Object attributeValue, String orderByColumnName, boolean ascending)
			throws SQLException {
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		// Rows whose sort column is null are excluded as well as filtered, so the ordering never
		// has to place nulls.
		queryBuilder.where().eq(attributeName, attributeValue).and()
				.isNotNull(orderByColumnName);
		queryBuilder.orderBy(orderByColumnName, ascending);
		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}

	public List<T> queryByFieldsOrdered(String attributeName[],
			Object attributeValue[], String orderByColumnName, boolean ascending)
			throws SQLException, InvalidParameterException {
		if (attributeName.length != attributeValue.length) {
			throw new InvalidParameterException("params size is not equal");
		}
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		Where<T, Integer> where = queryBuilder.where();
		for (int i = 0; i < attributeName.length; i++) {
			if (i == 0) {
				where.eq(attributeName[i], attributeValue[i]);
			} else {
				where.and().eq(attributeName[i], attributeValue[i]);
			}
		}
		queryBuilder.orderBy(orderByColumnName, ascending);
		// and() is added only when at least one equality was added. With empty arrays, IS NOT NULL
		// on the sort column is then the only condition.
		if (attributeName.length > 0) {
			where.and();
		}
		where.isNotNull(orderByColumnName);
		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}

	public List<T> queryAll() throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.queryForAll();
	}

	public List<T> queryAllOrdered(String orderByColumnName, boolean ascending)
			throws SQLException {

		Dao<T, Integer> dao = getDao();
		return dao.queryBuilder().orderBy(orderByColumnName, ascending).query();
	}

	public List<T> queryAllDistinctOrdered(String distinctColumnName,
			boolean ascending) throws SQLException {
		Dao<T, Integer> dao = getDao();
		// Only the distinct column is selected, and the results are sorted by that same column.
		return dao.queryBuilder().distinct().orderBy(distinctColumnName, ascending)
				.selectColumns(distinctColumnName).query();
	}

	public T findFirstByField(String attributeName, Object attributeValue)
			throws SQLException {
		List<T> lst = queryByField(attributeName, attributeValue);
		// Returns null when nothing matches. Otherwise it returns the first row in the unsorted
		// order of queryByField.
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		return lst.get(0);
	}

	public T findFirstByFields(String[] attributeNames,
			String[] attributeValues) throws SQLException {
		List<T> lst = queryByFields(attributeNames, attributeValues);
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		return lst.get(0);
	}

	public T findLastByField(String attributeName, String attributeValue)
			throws SQLException {
		List<T> lst = queryByField(attributeName, attributeValue);
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		// Takes the last element of the same unsorted list that findFirstByField would read from
		// the front.
		return lst.get(lst.size() - 1);
	}

	public T findLastByFields(String[] attributeNames, String[] attributeValues)
			throws SQLException {
		List<T> lst = queryByFields(attributeNames, attributeValues);
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		return lst.get(lst.size() - 1);
	}

	public int deletePrepared(PreparedDelete<T> preparedDelete)
			throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.delete(preparedDelete);
	}

	public int delete(T t) throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.delete(t);
	}

	public int deleteAll(List<T> list) throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.delete(list);
	}

	public int deleteByFields(String[] attributeNames, String[] attributeValues)
			throws SQLException, InvalidParameterException {
		// Loads every matching row and deletes them in one Dao.delete(list) call. It returns 0
		// without a delete call when nothing matches.
		List<T> list = queryByFields(attributeNames, attributeValues);
		if (list != null && !list.isEmpty()) {
			return deleteAll(list);
		}
		return 0;
	}

	public int deleteByField(String attributeName, String attributeValue)
			throws SQLException, InvalidParameterException {
		// Only the first matching row is deleted, even when several rows match. It returns
		// Dao.delete's count, or 0 when nothing matched.
		T t = findFirstByField(attributeName, attributeValue);
		if (t != null) {
			return delete(t);
		}
		return 0;
	}

	public int update(T t) throws SQLException {
		Dao<T, Integer> dao = getDao();
		return dao.update(t);
	}

	public boolean isEmpty() throws SQLException {
		return getDao().countOf() == 0;
	}

	public long count() throws SQLException {
		return getDao().countOf();
	}

	public List<T> queryByMap(Map<String, Object> map) throws SQLException {
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		// An empty map adds no WHERE clause, so the query returns every row.
		if (!map.isEmpty()) {
			Where<T, Integer> where = queryBuilder.where();
			Set<String> keys = map.keySet();
			// The keys are copied into a list so they can be indexed. The condition order follows
			// the map's key iteration order.
			ArrayList<String> attrs = new ArrayList<String>();
			attrs.addAll(keys);
			for (int i = 0; i < attrs.size(); i++) {
				if (i == 0) {
					where.eq(attrs.get(i), map.get(attrs.get(i)));
				} else {
					where.and().eq(attrs.get(i), map.get(attrs.get(i)));
				}
			}
		}

		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}

	/**
	 * All three maps must be non-null, because isEmpty is called on each; pass an empty map to
	 * skip a group. Equalities, then >= lower bounds, then <= upper bounds are all joined by AND.
	 */
	public List<T> queryByRanges(Map<String, Object> map,
			Map<String, Object> lowMap, Map<String, Object> highMap)
			throws SQLException {
		QueryBuilder<T, Integer> queryBuilder = getDao().queryBuilder();
		Where<T, Integer> where = queryBuilder.where();
		{
			if (!map.isEmpty()) {
				Set<String> keys = map.keySet();
				ArrayList<String> attrs = new ArrayList<String>();
				attrs.addAll(keys);
				for (int i = 0; i < attrs.size(); i++) {
					if (i == 0) {
						where.eq(attrs.get(i), map.get(attrs.get(i)));
					} else {
						where.and().eq(attrs.get(i), map.get(attrs.get(i)));
					}
				}
			}
		}
		{
			if (!lowMap.isEmpty()) {
				Set<String> keys = lowMap.keySet();
				ArrayList<String> attrs = new ArrayList<String>();
				attrs.addAll(keys);
				for (int i = 0; i < attrs.size(); i++) {
					// A lower bound skips and() only when no equality came before it. For example,
					// an empty map with lowMap {a:1, b:2} gives a >= 1 AND b >= 2.
					if (map.isEmpty() && i == 0) {
						where.ge(attrs.get(i), lowMap.get(attrs.get(i)));
					} else {
						where.and().ge(attrs.get(i), lowMap.get(attrs.get(i)));
					}
				}
			}
		}
		{
			if (!highMap.isEmpty()) {
				Set<String> keys = highMap.keySet();
				ArrayList<String> attrs = new ArrayList<String>();
				attrs.addAll(keys);
				for (int i = 0; i < attrs.size(); i++) {
					// An upper bound is bare only if both earlier maps were empty. For example,
					// map {x:5} with highMap {y:9} gives x = 5 AND y <= 9.
					if (map.isEmpty() && lowMap.isEmpty() && i == 0) {
						where.le(attrs.get(i), highMap.get(attrs.get(i)));
					} else {
						where.and().le(attrs.get(i), highMap.get(attrs.get(i)));
					}
				}
			}
		}

		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return queryPrepared(preparedQuery);
	}
}

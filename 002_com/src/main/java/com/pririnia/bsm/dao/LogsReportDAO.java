package com.pririnia.bsm.dao;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Runs the log reports' HQL and native SQL queries on the application's SessionFactory.
 */
@Repository
public class LogsReportDAO {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Runs query as HQL (isHql) or native SQL. A key "name_1" of parameterMap binds ":name"; a
	 * Collection, or a String holding commas, binds a list for IN; keys the query does not name
	 * are skipped. uniqueResult gives the first row (or entity), or resultHolder when there is
	 * none; otherwise the list of rows. A null session means a session of its own, closed after.
	 */
	public Object getHqlExecute(String query, Map<String, Object> parameterMap, boolean uniqueResult, boolean isHql,
			Session session, Object resultHolder) {
		Session hSession = session != null ? session : sessionFactory.openSession();
		try {
			Query<?> hQuery = isHql ? hSession.createQuery(query) : hSession.createNativeQuery(query);
			if (parameterMap != null) {
				Set<String> names = hQuery.getParameterMetadata().getNamedParameterNames();
				for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
					String name = entry.getKey().substring(0, entry.getKey().lastIndexOf('_'));
					Object value = entry.getValue();
					if (!names.contains(name)) {
						continue;
					}
					if (value instanceof Collection) {
						hQuery.setParameterList(name, (Collection<?>) value);
					} else if (value instanceof String && ((String) value).contains(",")) {
						hQuery.setParameterList(name, Arrays.asList(((String) value).split(",")));
					} else {
						hQuery.setParameter(name, value);
					}
				}
			}
			List<?> rows = hQuery.list();
			if (!uniqueResult) {
				return rows;
			}
			return rows.isEmpty() ? resultHolder : rows.get(0);
		} finally {
			if (session == null) {
				hSession.close();
			}
		}
	}
}

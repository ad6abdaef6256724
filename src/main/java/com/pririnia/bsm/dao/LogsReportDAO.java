package com.pririnia.bsm.dao;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.pririnia.itam.dao.NodeOperationsDAO;

/**
 * Runs the log reports' HQL and native SQL queries on the application's SessionFactory.
 */
@Repository
public class LogsReportDAO {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Runs query as HQL (isHql) or native SQL, its parameters bound as NodeOperationsDAO binds
	 * them (a key "name_1" binds ":name"). uniqueResult gives the first row (or entity), or
	 * resultHolder when there is none; otherwise the list of rows. A null session means a
	 * session of its own, closed after.
	 */
	public Object getHqlExecute(String query, Map<String, Object> parameterMap, boolean uniqueResult, boolean isHql,
			Session session, Object resultHolder) {
		Session hSession = session != null ? session : sessionFactory.openSession();
		try {
			Query<?> hQuery = isHql ? hSession.createQuery(query) : hSession.createNativeQuery(query);
			NodeOperationsDAO.bindParameters(hQuery, query, parameterMap, true);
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

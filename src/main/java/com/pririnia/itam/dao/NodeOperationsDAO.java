package com.pririnia.itam.dao;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.sapphireims.ims.model.Imsprofilemaster;
import com.sapphireims.ims.model.Imsprofilevalues;
import com.sapphireims.ims.model.Imstablesdetail;
import com.sapphireims.ims.model.Imstablesmaster;

/**
 * Runs the HQL and native SQL of the patch pages on the Hibernate session of the current
 * transaction. A parameter key "name_1" binds the placeholder ":name"; keys that the query
 * does not hold are skipped, and a comma list bound in "in (:name)" is expanded.
 */
@Repository
public class NodeOperationsDAO
{
	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * One value (unique) or the list of rows; with no row the holder comes back. asInt turns
	 * a numeric value into an Integer.
	 */
	public Object getHqlExecute(String query, Map<String, Object> params, boolean unique, boolean hql, Object holder, boolean asInt)
	{
		Query<?> q = createQuery(query, hql);
		bindParameters(q, query, params, true);
		List<?> rows = q.list();
		if (!unique)
		{
			return rows;
		}
		if (rows.isEmpty() || rows.get(0) == null)
		{
			return holder;
		}
		Object value = rows.get(0);
		return asInt && value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : value;
	}

	/** Runs an update or delete; true when it changed a row. */
	public boolean executeUpdateQuery(String query, Map<String, Object> params, boolean hql)
	{
		Query<?> q = createQuery(query, hql);
		bindParameters(q, query, params, true);
		return q.executeUpdate() > 0;
	}

	/** Adds a profile to imsprofilemaster and returns its ProfileID. */
	public int saveImsprofilemaster(int tableID, String tableName, int siteID, String profileName)
	{
		Imsprofilemaster profile = new Imsprofilemaster(0, siteID, currentSession().load(Imstablesmaster.class, tableID), profileName);
		return (Integer) currentSession().save(profile);
	}

	/** Adds one value (column) of a profile to imsprofilevalues. */
	public void saveImsprofileValue(Integer columnID, String value, Imstablesmaster table, Imsprofilemaster profile)
	{
		Session session = currentSession();
		Imsprofilevalues profileValue = new Imsprofilevalues();
		profileValue.setSiteId(profile.getSiteId());
		profileValue.setImsprofilemaster(session.load(Imsprofilemaster.class, profile.getProfileId()));
		profileValue.setImstablesdetail(session.load(Imstablesdetail.class, columnID));
		profileValue.setProfileValues(value);
		session.save(profileValue);
	}

	/** Sets the values of a profile's columns. */
	public void updateImsprofileValue(int siteID, int profileID, Map<Integer, String> values)
	{
		for (Map.Entry<Integer, String> entry : values.entrySet())
		{
			currentSession().createNativeQuery("update imsprofilevalues set ProfileValues = :value where SiteID = :siteId"
					+ " and ProfileID = :profileId and ColumnID = :columnId")
					.setParameter("value", entry.getValue(), StandardBasicTypes.STRING).setParameter("siteId", siteID)
					.setParameter("profileId", profileID).setParameter("columnId", entry.getKey()).executeUpdate();
		}
	}

	private Session currentSession()
	{
		return sessionFactory.getCurrentSession();
	}

	private Query<?> createQuery(String query, boolean hql)
	{
		return hql ? currentSession().createQuery(query) : currentSession().createNativeQuery(query);
	}

	/**
	 * Binds each parameter whose placeholder the query holds. With suffixed keys, "name_1"
	 * binds ":name".
	 */
	public static void bindParameters(Query<?> q, String query, Map<String, Object> params, boolean suffixedKeys)
	{
		if (params == null)
		{
			return;
		}
		java.util.Set<String> names = q.getParameterMetadata().getNamedParameterNames();
		for (Map.Entry<String, Object> entry : params.entrySet())
		{
			String name = entry.getKey();
			if (suffixedKeys && name.lastIndexOf('_') > 0)
			{
				name = name.substring(0, name.lastIndexOf('_'));
			}
			if (!names.contains(name))
			{
				continue;
			}
			Object value = entry.getValue();
			if (value instanceof String && ((String) value).contains(",")
					&& Pattern.compile("(?i)in\\s*\\(\\s*:" + name + "\\b").matcher(query).find())
			{
				q.setParameterList(name, Arrays.asList(((String) value).split("\\s*,\\s*")));
			}
			else if (value == null)
			{
				q.setParameter(name, null, StandardBasicTypes.STRING);
			}
			else
			{
				q.setParameter(name, value);
			}
		}
	}
}

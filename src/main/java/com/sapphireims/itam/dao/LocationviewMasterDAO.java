/*
 * An empty Spring repository bean implementing ILocationviewMasterDAO, with no members.
 */
package com.sapphireims.itam.dao;

import org.springframework.stereotype.Repository;

@Repository
public class LocationviewMasterDAO implements ILocationviewMasterDAO
{
}

/*
 * Registers an empty repository bean for IImsProfileMasterDAO, which declares no operations.
 */
package com.sapphireims.dao.impl;

import org.springframework.stereotype.Repository;

import com.sapphireims.dao.IImsProfileMasterDAO;

@Repository
public class ImsProfileMasterDAO implements IImsProfileMasterDAO
{
}

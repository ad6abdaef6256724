package com.sapphireims.dao;

/** Data access of imsprofilemaster (the patch service holds it; the profile reads go through NodeOperationsDAO). */
public interface IImsProfileMasterDAO
{
}

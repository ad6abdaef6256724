package com.sapphireims.itam.dao;

/** Data access of locationviewmaster (the patch service holds it; the location reads go through NodeOperationsDAO). */
public interface ILocationviewMasterDAO
{
}

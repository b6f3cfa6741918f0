package com.zoho.zohoone;

/**
 * Abstract class which has to be extended by the product to perform the Account data operations of client portals.
 */
public abstract class ZOClientPortalHandler implements ZohoOneCommonHandler
{
}

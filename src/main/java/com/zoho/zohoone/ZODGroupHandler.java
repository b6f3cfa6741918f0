package com.zoho.zohoone;

import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.vo.ZODGroup;
import com.zoho.zohoone.vo.ZODGroupMember;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.List;

/**Group Api Handler class.**/
public abstract class ZODGroupHandler {
	
	/**
	 * Create a group.
	 * <br>
	 * This method is used to create a group with the given input value.
	 * 
	 * @param zohoOneURI
	 *        	 ZohoOneURI Value
     * @param zaaid
     *           Account Id for the organization.
	 * @param group
	 *        ZODGroup Value.
	 * @return String
	 *        Service Resource Id.
	 * @throws ZohoOneException 
	 * 		   If the group cannot be created.
	 */
	public abstract String createGroup(ZohoOneURI zohoOneURI, long zaaid, ZODGroup group) throws ZohoOneException;

	/**
	 * Update a group.
	 * <br>
	 * This method is used to update a group with the given input value.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     * @param resourceId
     *           Service resource id.
	 * @param group
	 *        ZODGroup Value.
	 * @return boolean 
	 *        Whether the group was updated.
	 * @throws ZohoOneException 
	 * 		   If the group cannot be updated.
	 */
	public abstract boolean updateGroup(ZohoOneURI zohoOneURI, long zaaid, String resourceId, ZODGroup group) throws ZohoOneException;

	/**
	 * Delete a group.
	 * <br>
	 * This method is used to delete a group.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     * @param resourceId
     *           Service resource id.
	 * @return boolean 
	 *        Whether the group was deleted.
	 * @throws ZohoOneException 
	 * 		   If the group cannot be deleted.
	 */
	public abstract boolean deleteGroup(ZohoOneURI zohoOneURI, long zaaid, String resourceId) throws ZohoOneException;

	/**
	 * Update group attribute.
	 * <br>
	 * This method is used to update group attribute such as visibility and group type.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     * @param resourceId
     *           Service resource id.
     * @param action
     *           Action such as group exposure, group type.
	 * @param resourceObject
	 *        ZODResourceObject Value.
	 * @return boolean 
	 *        Whether the attribute was updated.
	 * @throws ZohoOneException 
	 * 		   If the attribute cannot be updated.
	 */
	public abstract boolean updateGroupAttribute(ZohoOneURI zohoOneURI, long zaaid, String resourceId, Action action, ZODResourceObject resourceObject) throws ZohoOneException;
	
	/**
	 * Get Groups.
	 * <br>
	 * This method is used to get groups.
	 * 
	 * @param zohoOneURI
     *        ZohoOneURI Value.
     * @param zaaid
     *        Account Id for the organization.
	 * @return List
	 *        ZODGroups.
	 * @throws ZohoOneException 
	 * 		   If the groups cannot be fetched.
	 */
	public abstract List<ZODGroup> getGroups(ZohoOneURI zohoOneURI, long zaaid) throws ZohoOneException;
	
	/**
	 * Update group members.
	 * <br>
	 * This method is used to update group members.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     *           
     * @param resourceId
     *           Service resource id.
	 * @param groupMembers
	 *        List of ZODGroupMember Value.
	 * @throws ZohoOneException 
	 * 		   If the members cannot be updated.
	 */
	public abstract void updateGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId, List<ZODGroupMember> groupMembers) throws ZohoOneException;
	
	/**
	 * Delete group members.
	 * <br>
	 * This method is used to delete group members.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     *           
     * @param resourceId
     *           Service resource id.
	 * @param groupMembers
	 *        List of ZODGroupMember Value.
	 * @throws ZohoOneException 
	 * 		   If the members cannot be deleted.
	 */
	public abstract void deleteGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId, List<ZODGroupMember> groupMembers) throws ZohoOneException;
	
	/**
	 * Get group members.
	 * <br>
	 * This method is used to get group members.
	 * 
	 * @param zohoOneURI
	 *        	ZohoOneURI Value.
     * @param zaaid
     *           Account Id for the organization.
     *           
     * @param resourceId
     *           Service resource id.
	 * @return List
	 *        ZODGroupMembers.
	 * @throws ZohoOneException 
	 * 		   If the members cannot be fetched.
	 */
	public abstract List<ZODGroupMember> getGroupMembers(ZohoOneURI zohoOneURI, long zaaid, String resourceId) throws ZohoOneException;
	
	/**
	 * Group Association/Dissociation.
	 * <br>
     * This method is used to Group Association/Dissociation.
	 * 
	 * @param zohoOneURI
	 *        ZohoOneURI Value.
	 * @param zaaid
	 *        Account Id for the organization.
	 * @param resourceId
	 *        Service resource id.
	 * @param action
	 *        Action such as used to differentiate group association, group dissociation.
	 * @param listZodResourceObject
	 *        List of ZODResourceObject Value.
	 * @return boolean
	 *        Whether the operation succeeded.
	 * @throws ZohoOneException 
	 * 		   If the association cannot be handled.
	 */
	public abstract boolean handleGroupAssociation(ZohoOneURI zohoOneURI, long zaaid, String resourceId, Action action, List<ZODResourceObject> listZodResourceObject) throws ZohoOneException;

}

/*
 * Builds audit value objects: field-level data with its type and its custom and personal-data
 * flags, and a summary activity for related records with a count.
 */
package com.zoho.zohoone.util.audit;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.audit.ZODAuditConstants;
import com.zoho.zohoone.vo.audit.ZODActivity;
import com.zoho.zohoone.vo.audit.ZODFieldData;

public class ZODAuditDataUtil {
	
	public static ZODFieldData createFieldData(
            String fieldName,
            String displayName,
            String fieldValue,
            String fieldValueId,
            ZODAuditConstants.FieldType type,
            boolean isCustomField,
            boolean isPiiField
        ) {

        // Default to TEXT if null
        ZODAuditConstants.FieldType safeType = (type != null) ? type : ZODAuditConstants.FieldType.TEXT;

        ZODFieldData field = new ZODFieldData(fieldName, displayName, fieldValue, fieldValueId);

        // The type is stored as its lower-cased enum name, so FieldType.TEXT becomes "text".
        field.setEntityType(safeType.name().toLowerCase());
        field.setCustom(isCustomField);
        field.setPiiData(isPiiField);

        return field;
    }
	
	public static ZODActivity constructRelatedAudit(String displayRemarks, String entityType, int totalCount) throws ZohoOneException{
		// The three values go straight to the ZODActivity constructor; any ZohoOneException comes
		// from there.
		return new ZODActivity(displayRemarks, entityType, totalCount);
	}
}

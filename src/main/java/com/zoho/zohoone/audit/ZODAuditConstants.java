package com.zoho.zohoone.audit;

import com.zoho.zohoone.util.EnumUtil;

/**
 * Holds all constants related to the ZOD Audit feature.
 * <p>
 * These enums represent standard values used while building or pushing audit logs,
 * such as operations, statuses, field types and requesting types.
 * </p>
 */
public class ZODAuditConstants {

    /**
     * Represents the type of operation performed on a record.
     */
    public enum Operation implements EnumUtil.IEnum {
        /**
         * getId returns these explicit numbers rather than ordinal(), so constants may be
         * reordered safely, but changing a number changes the id reported. Operation ids start at
         * 1.
         */
        CREATE(1),
        UPDATE(2),
        DELETE(3),
        READ(4),
        ;

        private final int id;

        Operation(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Represents the outcome state of the audited operation.
     */
    public enum Status implements EnumUtil.IEnum {
        /**
         * Status ids start at 0, unlike Operation, so SUCCESS reports 0.
         */
        SUCCESS(0),
        FAILURE(1),
        PARTIAL(2),
        ;

        private final int id;

        Status(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Represents the type of field captured in an audit record.
     */
    public enum FieldType {
        /**
         * FieldType and AuditType carry no ids and do not implement IEnum.
         */
        TEXT,
        TAGS,
        ;
    }
    
    /**
     * Represents the type of audit being created.
     */
    public enum AuditType {
        MAIN_AUDIT,
        RELATED_AUDIT,
        ;
    }

    /**
     * Represents the origin of the request that triggered the audit.
     */
    public enum RequestType implements EnumUtil.IEnum {
        USER(0),
        SYSTEM(1),
        SCHEDULER(2),
        ;

        private final int id;

        RequestType(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

        public String getName() {
            // The constant name in lower case, e.g. SCHEDULER gives "scheduler".
            return this.name().toLowerCase();
        }
    }

    /**
     * Columns of the ARM UnifiedResourceAudit table that queries filter, select or sort on. The
     * column name is the key toARMJSON writes, with a dot between nested keys.
     */
    public enum UnifiedAuditColumn {
        AUDIT_ID("ArmId"),
        TRANSACTION_ID("TransactionID"),
        RELATED_TRANSACTION_ID("RelatedTransactionID"),
        REQUESTINFO_APPSERVICEID("RequestInfo.AppServiceID"),
        AUDITED_TIME("AuditedTime"),
        ACTIVITY_ID("Activity.ID"),
        MODULE_ID("Module.ID"),
        TARGET_ID("Target.ID"),
        ACTOR_ID("Actor.ID"),
        OPERATION("Operation"),
        STATUS("Status"),
        OLD_DATA("OldData"),
        NEW_DATA("NewData"),
        ;

        private final String columnName;

        UnifiedAuditColumn(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }
    }
}

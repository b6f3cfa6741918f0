package com.zoho.zohoone.vo;

import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Zoho One Account
 */
public class ZohoOneAccount {

    private static final Logger LOGGER = Logger.getLogger(ZohoOneAccount.class.getName());

    /**
     * -1 marks an account whose zid was never read or set.
     */
    private long zid = -1L;
    private String domainName = null;
    private String displayName = null;
    private String description = null;
    private List<ZODOrgDomain> orgDomainList;
    private List<ZohoOneAccountMember> admins = null;
    private List<ZohoOneAccountMember> members = null;

    private JSONObject json;
    private ZohoOneUtil.Environment environment;

    /**
     * An account built this way has no backing JSON until setProperty creates one.
     */
    public ZohoOneAccount(String domainName, String displayName, String description) {
        setDomainName(domainName);
        this.displayName = displayName;
        this.description = description;
    }

    public ZohoOneAccount(JSONObject json) throws ZohoOneException {
        init(json);
    }

    /**
     * Keys that are absent keep their defaults. An empty "domains" array leaves orgDomainList
     * null, whereas an empty "admins" or "members" array yields an empty list.
     */
    private void init(JSONObject json) throws ZohoOneException {
        if (json.has("zid")) {
            zid = AccountsUtil.getLong(json.opt("zid"));
        }
        if (json.has("domain")) {
            setDomainName(json.optString("domain"));
        }
        if (json.has("display_name")) {
            displayName = json.optString("display_name");
        }
        if (json.has("description")) {
            description = json.optString("description");
        }
        if(json.has("domains")) {
            JSONArray domainsArr = json.optJSONArray("domains");
            if(!ZODUtil.isEmptyUsingJSONArray(domainsArr)) {
                List<ZODOrgDomain> domainList = new ArrayList<>(domainsArr.length());
                for(int i = 0; i < domainsArr.length(); i++) {
                    domainList.add(new ZODOrgDomain(domainsArr.optJSONObject(i)));
                }
                this.orgDomainList = domainList;
            }
        }
        if (json.has("admins")) {
            // Expects "admins" to be a JSON array; each element is parsed as a member.
            JSONArray adminsArr = json.optJSONArray("admins");
            List<ZohoOneAccountMember> adminList = new ArrayList<>(adminsArr.length());
            for (int i = 0; i < adminsArr.length(); i++) {
                adminList.add(new ZohoOneAccountMember(adminsArr.optJSONObject(i)));
            }
            setAdmins(adminList);
        }
        if (json.has("members")) {
            JSONArray membersArr = json.optJSONArray("members");
            List<ZohoOneAccountMember> memberList = new ArrayList<>(membersArr.length());
            for (int i = 0; i < membersArr.length(); i++) {
                memberList.add(new ZohoOneAccountMember(membersArr.optJSONObject(i)));
            }
            setMembers(memberList);
        }

        if (json.has("environment")) {
            // An unrecognised environment name keeps the previous value here, whereas
            // setEnvironment assigns the lookup result directly.
            ZohoOneUtil.Environment env = ZohoOneUtil.Environment.getInstance(json.optString("environment"));
            if (env != null) {
                this.environment = env;
            }
        }

        // The caller's JSONObject is kept as-is, so later setProperty calls write into that same
        // object.
        this.json = json;
    }

    /**
     * To get the zoho one account ID.
     *
     * @return account ID for this account at Zoho One.
     */
    public long getZid() {
        return zid;
    }

    /**
     * To set the ZID.
     * @param zid The ID
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setZid(long zid) {
        this.zid = zid;
        return this;
    }

    /**
     * To get the account domain name.
     *
     * @return domain name for this account
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * To set the domain name.
     * @param domainName The name of the domain
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setDomainName(String domainName) {
        // Lowercased with the default locale, so "Example.COM" is stored as "example.com".
        this.domainName = domainName != null ? domainName.toLowerCase() : null;
        return this;
    }

    public List<ZODOrgDomain> getOrgDomains() {
        return orgDomainList;
    }

    /**
     * To get the account display name.
     *
     * @return display name for this account
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * To set the display name.
     * @param displayName The display name
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * To get the description.
     *
     * @return description for this account
     */
    public String getDescription() {
        return description;
    }

    /**
     * To set the description.
     * @param description The description
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * To get the administrators of this account.
     *
     * @return list of {@link ZohoOneAccountMember} objects representing the administrators
     */
    public List<ZohoOneAccountMember> getAdmins() {
        return admins;
    }

    /**
     * To set the admins.
     * @param admins List of admins
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setAdmins(List<ZohoOneAccountMember> admins) {
        this.admins = admins;
        return this;
    }

    /**
     * To get the members of this account.
     *
     * @return list of {@link ZohoOneAccountMember ZohoOneAccountMember} objects representing the members of this account
     */
    public List<ZohoOneAccountMember> getMembers() {
        return members;
    }

    /**
     * To set the members of the account
     * @param members List of members
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setMembers(List<ZohoOneAccountMember> members) {
        this.members = members;
        return this;
    }

    /**
     * To get the Zoho One environment in which this Account is currently associated.
     *
     * @return the Zoho One environment
     */
    public String getEnvironment() {
        return environment != null ? environment.getEnvironment() : null;
    }

    /**
     * To set the environment.
     * @param environment The environment
     * @return {@link ZohoOneAccount}
     */
    public ZohoOneAccount setEnvironment(String environment) {
        this.environment = ZohoOneUtil.Environment.getInstance(environment);
        return this;
    }

    public long getLongProperty(String key) {
        // Returns -1 when there is no backing JSON. Otherwise the result is whatever
        // AccountsUtil.getLong makes of the raw value.
        return json != null ? AccountsUtil.getLong(json.opt(key)) : -1L;
    }

    public Object getProperty(String key, Object defValue) {
        Object value = getProperty(key);
        return value != null ? value : defValue;
    }

    public Object getProperty(String key) {
        return json != null ? json.opt(key) : null;
    }

    public ZohoOneAccount setProperty(String key, Object value) {
        // Accounts built from plain values have no backing JSON yet
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.putOpt(key, value);
        }
        catch (JSONException e) {
            // A rejected value is logged and dropped; the account is still returned for chaining.
            LOGGER.log(Level.WARNING, null, e);
        }
        return this;
    }

    /**
     * To get the ZohoOneAccount as JSONObject.
     *
     * @return {@code null} if failed to read any other additional property present in {@link JSONObject} from which this object is created.
     */
    public JSONObject toJSON() {
        // Raw keys are copied first and typed fields then overwrite them, so setter values win.
        // zid is written from its field once it was read or set.
        try {
            JSONObject jsonObj = new JSONObject();
            if (json != null) {
                Iterator<String> keysIt = json.keys();
                while (keysIt.hasNext()) {
                    String key = keysIt.next();
                    jsonObj.put(key, json.get(key));
                }
            }
            if (zid != -1L) {
                jsonObj.put("zid", zid);
            }
            jsonObj.putOpt("domain", domainName);
            jsonObj.putOpt("display_name", displayName);
            jsonObj.putOpt("description", description);
            // putOpt skips null, so an unrecognised environment string from the raw JSON survives
            // in the output unchanged.
            jsonObj.putOpt("environment", environment != null ? environment.getEnvironment() : null);
            if(!ZODUtil.isEmpty(orgDomainList)) {
                JSONArray domainsArr = new JSONArray();
                for(ZODOrgDomain domain : orgDomainList) {
                    domainsArr.put(domain.toJSONObject());
                }
                jsonObj.putOpt("domains", domainsArr);
            }
            // Each list is written only when non-null; an empty list is written as [].
            if (admins != null || members != null) {
                if (admins != null) {
                    JSONArray adminsArr = new JSONArray();
                    for (ZohoOneAccountMember admin : admins) {
                        adminsArr.put(admin.toJSON());
                    }
                    jsonObj.putOpt("admins", adminsArr);
                }
                if (members != null) {
                    JSONArray membersArr = new JSONArray();
                    for (ZohoOneAccountMember member : members) {
                        membersArr.put(member.toJSON());
                    }
                    jsonObj.putOpt("members", membersArr);
                }
            }
            return jsonObj;
        }
        catch (Exception e) {
            // Any failure while copying or serializing returns null instead of a partial object.
            LOGGER.log(Level.WARNING, null, e);
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints "null" when toJSON fails.
        return String.valueOf(this.toJSON());
    }
}

/*
 * Holds where a request came from: IP address, country, city, region, latitude and longitude. It
 * converts them between snake_case JSON and ARM JSON. The class can only be built from JSON, and
 * the setters then adjust fields in a chain.
 */
package com.zoho.zohoone.vo.audit;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZODIPInfo extends ZODResourceObject implements ZODARMConvertible {
    
	private String ipAddress;

    private String country;

    private String city;

    private String region;

    private String lat;

    private String lon;

    /**
     * This is the only constructor. Empty input leaves every field null.
     */
    public ZODIPInfo(JSONObject ipJSON) throws ZohoOneException {
        if (ZODUtil.isEmpty(ipJSON)) {
            return;
        }
        this.ipAddress = ipJSON.optString("ip_address", null);
        this.country = ipJSON.optString("country", null);
        this.city = ipJSON.optString("city", null);
        this.region = ipJSON.optString("region", null);
        // Coordinates are kept as strings. optString turns a numeric latitude such as 12.5 into
        // "12.5".
        this.lat = ipJSON.optString("latitude", null);
        this.lon = ipJSON.optString("longitude", null);
        
        this.json = ipJSON;
    }
    
    @Override
    public void fromARMJSON(JSONObject ipJSON) throws ZohoOneException {
    	if (ZODUtil.isEmpty(ipJSON)) {
            return;
        }
        this.ipAddress = ipJSON.optString("IpAddress", null);
        this.country = ipJSON.optString("Country", null);
        this.city = ipJSON.optString("City", null);
        this.region = ipJSON.optString("Region", null);
        this.lat = ipJSON.optString("Latitude", null);
        this.lon = ipJSON.optString("Longitude", null);        
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public ZODIPInfo setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        
        return this;
    }

    public String getCountry() {
        return country;
    }

    public ZODIPInfo setCountry(String country) {
        this.country = country;
        
        return this;
    }

    public String getCity() {
        return city;
    }

    public ZODIPInfo setCity(String city) {
        this.city = city;
        
        return this;
    }

    public String getLat() {
        return lat;
    }

    public ZODIPInfo setLat(String lat) {
        this.lat = lat;
        
        return this;
    }

    public String getLon() {
        return lon;
    }

    public ZODIPInfo setLon(String lon) {
        this.lon = lon;
        
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        // Writes the snake_case keys the constructor reads, with lat and lon under latitude and
        // longitude.
        addProperty("ip_address", ipAddress);
        addProperty("country", country);
        addProperty("city", city);
        addProperty("region", region);
        addProperty("latitude", lat);
        addProperty("longitude", lon);
    
        return super.toJSONObject();
    }

	public String getRegion() {
		return region;
	}

	public ZODIPInfo setRegion(String region) {
		this.region = region;
		
		return this;
	}

	@Override
	public JSONObject toARMJSON() {
		 // A new object is built on each call. putOpt omits null fields, so an instance with only
		 // ipAddress set gives the single key IpAddress.
		 JSONObject ipJSON = new JSONObject();

		 ipJSON.putOpt("IpAddress", ipAddress);
		 ipJSON.putOpt("Country", country);
		 ipJSON.putOpt("City", city);
		 ipJSON.putOpt("Region", region);
		 ipJSON.putOpt("Latitude", lat);
		 ipJSON.putOpt("Longitude", lon);

        return ipJSON;
	}
}

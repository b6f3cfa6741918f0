/*
 * Holds an enum that maps a parent service to a fixed list of child service names; TeamDrive lists
 * three of them.
 */
package com.zoho.zohoone;

import java.util.Arrays;
import java.util.List;

public class ZODEARUtil 
{
	public enum BYOKChildServices {
    TeamDrive(Arrays.asList("ZohoWriter", "ZohoSheet", "ZohoShow"));
    private final List<String> childServices;
    
    BYOKChildServices(List<String> childServices) {
        this.childServices = childServices;
    }
    public List<String> getBYOKChildServices() {
        return childServices;
    }
    

    /**
     * Matches the constant name without regard to case and returns null when nothing matches.
     */
    public static BYOKChildServices getInstanceByName(String serviceName) 
    {
        for (BYOKChildServices parentService : BYOKChildServices.values()) 
        {
            if (parentService.name().equalsIgnoreCase(serviceName)) {
                return parentService;
            }
        }
        return null;

        
    }

	}
}

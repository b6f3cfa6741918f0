// Stand-in for the outside resource library: only the members this code calls.
package com.zoho.resource;

public class ResourceException extends Exception {
}

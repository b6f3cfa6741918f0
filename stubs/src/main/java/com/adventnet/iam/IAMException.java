// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam;

public class IAMException extends Exception {

	private static final long serialVersionUID = 1L;
}

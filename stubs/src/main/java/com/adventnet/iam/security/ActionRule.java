// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.security;

/** The security rule of a URL; the code only passes it along. */
public class ActionRule {
}

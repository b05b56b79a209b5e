// Stand-in for Parse's access-control list: keeps the default ACL it is given.
package com.parse;

public class ParseACL {
    public static ParseACL defaultACL;
    public static boolean defaultACLWithCurrentUser;

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        defaultACL = acl;
        defaultACLWithCurrentUser = withAccessForCurrentUser;
        Parse.told("setDefaultACL " + withAccessForCurrentUser);
    }
}

/*
 * Holds the JPush message permission name as a constant string.
 */
package com.cy.haosj;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cy.haosj.permission.JPUSH_MESSAGE";
    }
}

package com.cy.haosj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

/*
 * Lists three carrier constants and UNKNOWN; reordering them changes their ordinal() values.
 */
package com.cy.haosj.bean;

/**
 * 运营商类型
 */

public enum MobileCompanyType {
    MOBILE,
    UNICOM,
    TELECOM,
    UNKNOWN
}

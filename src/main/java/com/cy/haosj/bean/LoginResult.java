/*
 * Adds a single LoginInfo field to CommonResult, which is null until it is set.
 */
package com.cy.haosj.bean;

/**
 * 用户登录后的包信息
 */

public class LoginResult extends CommonResult {

    private LoginInfo login;

    public LoginInfo getLogin() {
        return login;
    }

    public void setLogin(LoginInfo login) {
        this.login = login;
    }
}

/*
 * Application category constants, each holding a string code from "0" to "4"; the code has no
 * getter.
 */
package com.draratro.scalar.log.activitylog;

public enum ApplicationCategoryId {

    UNKNOWN("0"), MUSIC("1"), NAVIGATION("2"), VIDEO("3"), CONTACT("4");

    private String code;

    ApplicationCategoryId(String code) {
        this.code = code;
    }
}

package com.evroro.ams.entities;

/**
 * A company the login screen offers; its name is what the spinner shows.
 */
public class Company {
    private final String code;
    private final String name;

    public Company(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A country the server transfers money to.
 */
final class Country {

    Country(int id, String name) {
        this.id = id;
        this.name = name;
    }

    final int getId() {
        return id;
    }

    final String getName() {
        return name;
    }

    private final int id;
    private final String name;
}

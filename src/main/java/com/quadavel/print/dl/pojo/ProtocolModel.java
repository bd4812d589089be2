/*
 * Holds a name and URL pair in package-private fields, exposed through read-only getters.
 */
package com.quadavel.print.dl.pojo;

public class ProtocolModel {
    String name;
    String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

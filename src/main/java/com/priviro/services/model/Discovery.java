/*
 * Pairs a professional with a service, with no JSON mappings or logic.
 */
package com.priviro.services.model;

public class Discovery {

    public Professional pro;
    public Service service;
}

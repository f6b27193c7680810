package com.priviro.services.network;

/** The Priviro API: its methods are called as RestClient.get().x(...). */
public interface RestService {
}

/*
 * A chat member as read from JSON: the _id key fills accountId and first_name fills name, while
 * last name, username, profile URL and professional details are private with getters only. proId
 * comes from professional_id; proName and proImage carry no annotation.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VMessageUser {
    @JsonProperty("_id")
    public String accountId;
    @JsonProperty("first_name")
    public String name;
    private String last_name;
    private String username;
    private String profile_url;
    public String image;
    /**
     * Null when the JSON has no professional object; toString concatenates it, so it then prints
     * as null.
     */
    private Professional professional;

    public Professional getProfessional() {
        return professional;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getUsername() {
        return username;
    }

    public String getLast_name() {
        return last_name;
    }

    /**
     * A free-form string, unrelated to the int TYPE_* codes used in other models.
     */
    public String type;

    @JsonProperty("professional_id")
    public String proId;
    public String proName;
    public String proImage;



    @Override
    public String toString() {
        return "VMessageUser{" +
                "accountId='" + accountId + '\'' +
                ", name='" + name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", username='" + username + '\'' +
                ", profile_url='" + profile_url + '\'' +
                ", image='" + image + '\'' +
                ", professional=" + professional +
                ", type='" + type + '\'' +
                ", proId='" + proId + '\'' +
                ", proName='" + proName + '\'' +
                ", proImage='" + proImage + '\'' +
                '}';
    }
}
